package com.dornefen.ptt;

/**
 * Java handle on a native variant value: getInt, getBool and toString read the value through
 * PttpModuleJNI, and delete frees it when the handle owns it.
 */
public class PttpVariant {
  public transient long swigCPtr;
  public transient boolean swigCMemOwn;

  public PttpVariant(long cPtr, boolean cMemoryOwn) {
    swigCMemOwn = cMemoryOwn;
    swigCPtr = cPtr;
  }

  public synchronized void delete() {
    if (swigCPtr != 0) {
      if (swigCMemOwn) {
        swigCMemOwn = false;
        PttpModuleJNI.delete_PttpVariant(swigCPtr);
      }
      // Zeroing the pointer makes delete run its body once, so finalize after an explicit delete
      // does nothing.
      swigCPtr = 0;
    }
  }

  @Override
  public void finalize() {
    delete();
  }

  public int getInt() {
    return PttpModuleJNI.PttpVariant_toInt(swigCPtr, this);
  }

  public boolean getBool() {
    return PttpModuleJNI.PttpVariant_toBool(swigCPtr, this);
  }

  @Override
  public String toString() {
    return PttpModuleJNI.PttpVariant_toString(swigCPtr, this);
  }

}
