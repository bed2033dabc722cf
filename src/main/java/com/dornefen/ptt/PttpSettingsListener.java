/*
 * Native listener for settings changes that Java code can override. The no-argument constructor
 * connects this object as the director, so native code can call back into it. delete() frees the
 * native side only while swigCMemOwn is set, and it always zeroes the pointer.
 */
package com.dornefen.ptt;

public class PttpSettingsListener {
  public transient long swigCPtr;
  public transient boolean swigCMemOwn;

  public PttpSettingsListener(long cPtr, boolean cMemoryOwn) {
    swigCMemOwn = cMemoryOwn;
    swigCPtr = cPtr;
  }

  public static long getCPtr(PttpSettingsListener obj) {
    return (obj == null) ? 0 : obj.swigCPtr;
  }

  @Override
  public void finalize() {
    delete();
  }

  public synchronized void delete() {
    if (swigCPtr != 0) {
      if (swigCMemOwn) {
        swigCMemOwn = false;
        PttpModuleJNI.delete_PttpSettingsListener(swigCPtr);
      }
      swigCPtr = 0;
    }
  }

  public PttpSettingsListener() {
    this(PttpModuleJNI.new_PttpSettingsListener(), true);
    PttpModuleJNI.PttpSettingsListener_director_connect(this, swigCPtr, true, true);
  }

  public void call(int key, PttpVariant oldValue, PttpVariant newValue) {
    // Null variants are passed across as address 0.
    PttpModuleJNI.PttpSettingsListener_call(swigCPtr, this, key, oldValue == null ? 0L : oldValue.swigCPtr, oldValue, newValue == null ? 0L : newValue.swigCPtr, newValue);
  }

  public void swigDirectorDisconnect() {
    // Clearing ownership first makes delete() only zero the pointer, without freeing the native
    // object.
    swigCMemOwn = false;
    delete();
  }

  public void swigReleaseOwnership() {
    swigCMemOwn = false;
    PttpModuleJNI.PttpSettingsListener_change_ownership(this, swigCPtr, false);
  }

  public void swigTakeOwnership() {
    swigCMemOwn = true;
    PttpModuleJNI.PttpSettingsListener_change_ownership(this, swigCPtr, true);
  }

}
