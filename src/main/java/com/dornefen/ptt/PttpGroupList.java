/*
 * Presents a list held by PttpModuleJNI as a java.util.List of PttpGroup, with each access sent to
 * PttpModuleJNI by index and nothing cached on the Java side. Writes cast their value to
 * PttpGroup, and reads wrap each returned handle in a new owning PttpGroup. finalize frees the
 * list's own handle when owned.
 */
package com.dornefen.ptt;

import java.util.AbstractList;

public class PttpGroupList extends AbstractList {
  public transient long cPtr;
  public transient boolean memOwned;

  public PttpGroupList(long cPtr, boolean memoryOwner) {
    memOwned = memoryOwner;
    this.cPtr = cPtr;
  }

  @Override
  public void finalize() {
    synchronized (this) {
      if (cPtr != 0) {
        if (memOwned) {
          memOwned = false;
          PttpModuleJNI.delete_PttpGroupList(cPtr);
        }
        cPtr = 0;
      }
    }
  }

  @Override
  public boolean add(java.lang.Object value) {
    // A value that is not a PttpGroup throws ClassCastException here, before any call; null passes
    // as handle 0.
    PttpGroup element = (PttpGroup)value;
    return PttpModuleJNI.PttpGroupList_add__SWIG_0(cPtr, this, PttpGroup.getGroupPtr(element), element);
  }
  @Override
  public void add(int pos, java.lang.Object value) {
    PttpGroup element = (PttpGroup)value;
	PttpModuleJNI.PttpGroupList_add__SWIG_1(cPtr, this, pos, PttpGroup.getGroupPtr(element), element);
  }

  @Override
  public void clear() {
	  PttpModuleJNI.PttpGroupList_clear(cPtr, this);
  }

  @Override
  public java.lang.Object clone() {
    return new PttpGroupList(PttpModuleJNI.PttpGroupList_clone(cPtr, this), true);
  }

  @Override
  public java.lang.Object get(int pos) {
    // Each call returns a distinct wrapper, so two get(0) results are different objects;
    // AbstractList's iterator and equals also read through this method.
    return new PttpGroup(PttpModuleJNI.PttpGroupList_get(cPtr, this, pos), true);
  }

  @Override
  public java.lang.Object remove(int pos) {
    return new PttpGroup(PttpModuleJNI.PttpGroupList_remove__SWIG_0(cPtr, this, pos), true);
  }

  @Override
  public java.lang.Object set(int pos, java.lang.Object value) {
    PttpGroup element = (PttpGroup)value;
	return new PttpGroup(PttpModuleJNI.PttpGroupList_set(cPtr, this, pos, PttpGroup.getGroupPtr(element), element), true);
  }

  @Override
  public int size() {
    return PttpModuleJNI.PttpGroupList_size(cPtr, this);
  }

  public PttpGroupList() {
	this(PttpModuleJNI.new_PttpGroupList__SWIG_0(), true);
  }

}
