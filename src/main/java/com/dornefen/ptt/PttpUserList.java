/*
 * List view over a native user list. size, get, set, add, remove and clear each go straight to
 * PttpModuleJNI, so AbstractList's iteration and search run on the native contents. Each element
 * read out comes back as a new PttpUser wrapper marked as owned, so two get(i) calls give two
 * different Java objects.
 */
package com.dornefen.ptt;

import java.util.AbstractList;

public class PttpUserList extends AbstractList {
  public static final int UNSET_VALUE = 0;
  public transient long swigCPtr;
  public transient boolean swigCMemOwn;

  public PttpUserList(long cPtr, boolean cMemoryOwn) {
    swigCMemOwn = cMemoryOwn;
    swigCPtr = cPtr;
  }

  public PttpUserList() {
    this(PttpModuleJNI.new_PttpUserList__SWIG_0(), true);
  }

  @Override
  public void finalize() {
    synchronized (this) {
      if (swigCPtr != 0) {
        if (swigCMemOwn) {
          swigCMemOwn = false;
          PttpModuleJNI.delete_PttpUserList(swigCPtr);
        }
        swigCPtr = 0;
      }
    }
  }

  public boolean add(PttpUser x) {
    return PttpModuleJNI.PttpUserList_add__SWIG_0(swigCPtr, this, PttpUser.getCPtr(x), x);
  }

  @Override
  public boolean add(Object o) {
    // A non-PttpUser argument fails with ClassCastException before any native call.
    return add((PttpUser) o);
  }

  @Override
  public void add(int index, Object o) {
    PttpUser x = (PttpUser) o;
    PttpModuleJNI.PttpUserList_add__SWIG_1(swigCPtr, this, index, PttpUser.getCPtr(x), x);
  }

  @Override
  public Object remove(int index) {
    return new PttpUser(PttpModuleJNI.PttpUserList_remove__SWIG_0(swigCPtr, this, index), true);
  }

  @Override
  public Object get(int index) {
    return new PttpUser(PttpModuleJNI.PttpUserList_get(swigCPtr, this, index), true);
  }

  @Override
  public Object set(int index, Object o) {
    PttpUser val = (PttpUser) o;
    return new PttpUser(PttpModuleJNI.PttpUserList_set(swigCPtr, this, index, PttpUser.getCPtr(val), val), true);
  }

  @Override
  public int size() {
    return PttpModuleJNI.PttpUserList_size(swigCPtr, this);
  }

  @Override
  public void clear() {
    PttpModuleJNI.PttpUserList_clear(swigCPtr, this);
  }

  @Override
  public java.lang.Object clone() {
    // The clone is a new native list owned by the returned wrapper.
    return new PttpUserList(PttpModuleJNI.PttpUserList_clone(swigCPtr, this), true);
  }

  public boolean containsUser(PttpUser user) {
    // Passes the user's native address, so membership is decided by the native call rather than by
    // Java equals.
    return PttpModuleJNI.PttpUserList_contains(swigCPtr, this, PttpUser.getCPtr(user), user);
  }

}
