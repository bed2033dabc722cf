/*
 * Java handle over a native settings object reached through PttpModuleJNI, with typed get and set
 * by integer key. swigCPtr holds the native address and swigCMemOwn says whether this wrapper
 * frees it. Every call passes both the address and the wrapper across. finalize frees the object
 * at most once and zeroes the pointer, after which later calls pass 0.
 */
package com.dornefen.ptt;

import app.click.NativeRef;

public class PttpSettings {
  public transient long swigCPtr;
  public transient boolean swigCMemOwn;

  public PttpSettings(long cPtr, boolean cMemoryOwn) {
    swigCMemOwn = cMemoryOwn;
    swigCPtr = cPtr;
  }

  public PttpSettings(PttpSettings arg0) {
    // A null source is passed as address 0. The new copy is owned by this wrapper.
    this(PttpModuleJNI.new_PttpSettings__SWIG_1(arg0 == null ? 0L : arg0.swigCPtr, arg0), true);
  }

  public PttpSettings(NativeRef arg0) {
    this(PttpModuleJNI.new_PttpSettings__SWIG_2(arg0 == null ? 0L : arg0.handle), true);
  }

  public PttpSettings() {
    this(PttpModuleJNI.new_PttpSettings__SWIG_0(), true);
  }

  public PttpVariant getVariant(int key) {
    // The returned variant is created with its ownership flag set, so its own wrapper handles its
    // lifetime.
    return new PttpVariant(PttpModuleJNI.PttpSettings_get(swigCPtr, this, key), true);
  }

  public boolean getBool(int key) {
    return PttpModuleJNI.PttpSettings_getBool(swigCPtr, this, key);
  }

  public int getInt(int key) {
    return PttpModuleJNI.PttpSettings_getInt(swigCPtr, this, key);
  }

  public String getString(int key) {
    return PttpModuleJNI.PttpSettings_getString(swigCPtr, this, key);
  }

  public void setString(int key, String value) {
    PttpModuleJNI.PttpSettings_setString(swigCPtr, this, key, value);
  }

  public void setBool(int key, boolean value) {
    PttpModuleJNI.PttpSettings_setBool(swigCPtr, this, key, value);
  }

  public void setInt(int key, int value) {
    PttpModuleJNI.PttpSettings_setInt(swigCPtr, this, key, value);
  }

  public void initFromLicense(PttpLicense license) {
    // A null license is sent as address 0.
    PttpModuleJNI.PttpSettings_initFromLicense(swigCPtr, this, license == null ? 0 : license.swigCPtr, license);
  }

  public void sync() {
    PttpModuleJNI.PttpSettings_sync(swigCPtr, this);
  }

  @Override
  public void finalize() {
    synchronized (this) {
      // Ownership is cleared before the delete and the pointer is zeroed, so a second finalize
      // does nothing. Wrappers that do not own the object only drop the address.
      if (swigCPtr != 0) {
        if (swigCMemOwn) {
          swigCMemOwn = false;
          PttpModuleJNI.delete_PttpSettings(swigCPtr);
        }
        swigCPtr = 0;
      }
    }
  }

}
