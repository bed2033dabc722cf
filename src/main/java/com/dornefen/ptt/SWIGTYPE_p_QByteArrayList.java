/*
 * List over a native list of QByteArray handles, built on AbstractList so Java iteration reads
 * through size and get. Every operation goes to PttpModuleJNI with the list address. Elements go
 * in as raw addresses and come out as new SWIGTYPE_p_QByteArray wrappers around the returned
 * addresses. finalize frees the native list only when swigCMemOwn is set.
 */
package com.dornefen.ptt;

import java.util.AbstractList;

import app.click.SWIGTYPE_p_QByteArray;

public class SWIGTYPE_p_QByteArrayList extends AbstractList {
  public transient long swigCPtr;
  public transient boolean swigCMemOwn;

  public SWIGTYPE_p_QByteArrayList(long cPtr, boolean cMemoryOwn) {
    swigCMemOwn = cMemoryOwn;
    swigCPtr = cPtr;
  }

  public SWIGTYPE_p_QByteArrayList() {
    this(PttpModuleJNI.new_SWIGTYPE_p_QByteArrayList__SWIG_0(), true);
  }

  @Override
  public void finalize() {
    synchronized (this) {
      if (swigCPtr != 0) {
        if (swigCMemOwn) {
          swigCMemOwn = false;
          PttpModuleJNI.delete_SWIGTYPE_p_QByteArrayList(swigCPtr);
        }
        swigCPtr = 0;
      }
    }
  }

  @Override
  public boolean add(Object o) {
    // Non-SWIGTYPE_p_QByteArray elements fail with ClassCastException before any native call.
    SWIGTYPE_p_QByteArray x = (SWIGTYPE_p_QByteArray) o;
    return PttpModuleJNI.SWIGTYPE_p_QByteArrayList_add__SWIG_0(swigCPtr, this, SWIGTYPE_p_QByteArray.getCPtr(x));
  }

  @Override
  public void add(int index, Object o) {
    SWIGTYPE_p_QByteArray x = (SWIGTYPE_p_QByteArray) o;
    PttpModuleJNI.SWIGTYPE_p_QByteArrayList_add__SWIG_1(swigCPtr, this, index, SWIGTYPE_p_QByteArray.getCPtr(x));
  }

  @Override
  public Object remove(int index) {
    // The removed element is rewrapped from the returned address, and no ownership flag is given
    // to the wrapper.
    return new SWIGTYPE_p_QByteArray(PttpModuleJNI.SWIGTYPE_p_QByteArrayList_remove__SWIG_0(swigCPtr, this, index));
  }

  @Override
  public Object get(int index) {
    return new SWIGTYPE_p_QByteArray(PttpModuleJNI.SWIGTYPE_p_QByteArrayList_get(swigCPtr, this, index));
  }

  @Override
  public Object set(int index, Object o) {
    SWIGTYPE_p_QByteArray val = (SWIGTYPE_p_QByteArray) o;
    // Returns a wrapper around the address the native set call gives back.
    return new SWIGTYPE_p_QByteArray(PttpModuleJNI.SWIGTYPE_p_QByteArrayList_set(swigCPtr, this, index, SWIGTYPE_p_QByteArray.getCPtr(val)));
  }

  @Override
  public int size() {
    return PttpModuleJNI.SWIGTYPE_p_QByteArrayList_size(swigCPtr, this);
  }

  @Override
  public void clear() {
    PttpModuleJNI.SWIGTYPE_p_QByteArrayList_clear(swigCPtr, this);
  }

  @Override
  public java.lang.Object clone() {
    // The clone owns its new native list.
    return new SWIGTYPE_p_QByteArrayList(PttpModuleJNI.SWIGTYPE_p_QByteArrayList_clone(swigCPtr, this), true);
  }

}
