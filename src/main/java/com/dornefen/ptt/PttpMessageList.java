/*
 * Presents a message list held by PttpModuleJNI as a java.util.List of PttpMessage, forwarding
 * size, reads and writes by index. Writes cast the value to PttpMessage, so other types fail with
 * ClassCastException before any call is made. get, remove and set each wrap the returned handle in
 * a new PttpMessage that owns it.
 */
package com.dornefen.ptt;

import java.util.AbstractList;

public class PttpMessageList extends AbstractList {
  public transient long cPtr;
  public transient boolean memOwned;

  public PttpMessageList(long cPtr, boolean memoryOwner) {
    memOwned = memoryOwner;
    this.cPtr = cPtr;
  }

  @Override
  public void finalize() {
    synchronized (this) {
      if (cPtr != 0) {
        if (memOwned) {
          memOwned = false;
          PttpModuleJNI.delete_PttpMessageList(cPtr);
        }
        cPtr = 0;
      }
    }
  }

  @Override
  public boolean add(java.lang.Object value) {
    PttpMessage element = (PttpMessage)value;
    return PttpModuleJNI.PttpMessageList_add__SWIG_0(cPtr, this, PttpMessage.getCPtr(element), element);
  }
  @Override
  public void add(int pos, java.lang.Object value) {
    PttpMessage element = (PttpMessage)value;
	PttpModuleJNI.PttpMessageList_add__SWIG_1(cPtr, this, pos, PttpMessage.getCPtr(element), element);
  }

  @Override
  public void clear() {
	  PttpModuleJNI.PttpMessageList_clear(cPtr, this);
  }

  @Override
  public java.lang.Object clone() {
    // The copy owns a separate handle; it is declared as Object, so callers cast it to
    // PttpMessageList.
    return new PttpMessageList(PttpModuleJNI.PttpMessageList_clone(cPtr, this), true);
  }

  @Override
  public java.lang.Object get(int pos) {
    // A new wrapper on each call: reading index 2 twice gives two PttpMessage objects for the same
    // position, each built as owning its handle.
    return new PttpMessage(PttpModuleJNI.PttpMessageList_get(cPtr, this, pos), true);
  }

  @Override
  public java.lang.Object remove(int pos) {
    return new PttpMessage(PttpModuleJNI.PttpMessageList_remove__SWIG_0(cPtr, this, pos), true);
  }

  @Override
  public java.lang.Object set(int pos, java.lang.Object value) {
    PttpMessage element = (PttpMessage)value;
	return new PttpMessage(PttpModuleJNI.PttpMessageList_set(cPtr, this, pos, PttpMessage.getCPtr(element), element), true);
  }

  @Override
  public int size() {
    return PttpModuleJNI.PttpMessageList_size(cPtr, this);
  }

  public PttpMessageList() {
	this(PttpModuleJNI.new_PttpMessageList__SWIG_0(), true);
  }

}
