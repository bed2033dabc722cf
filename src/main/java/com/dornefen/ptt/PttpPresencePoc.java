/*
 * Wraps a native PttpPresencePoc by pointer; its four state checks each ask PttpModuleJNI
 * directly, and delete frees the object only while swigCMemOwn is set.
 */
package com.dornefen.ptt;

public class PttpPresencePoc {
  public transient long swigCPtr;
  public transient boolean swigCMemOwn;

  public PttpPresencePoc(long cPtr, boolean cMemoryOwn) {
    swigCMemOwn = cMemoryOwn;
    swigCPtr = cPtr;
  }

  public synchronized void delete() {
    if (swigCPtr != 0) {
      if (swigCMemOwn) {
        swigCMemOwn = false;
        PttpModuleJNI.delete_PttpPresencePoc(swigCPtr);
      }
      // Cleared whether owned or not, so a second delete, as from finalize, does nothing.
      swigCPtr = 0;
    }
  }

  @Override
  public void finalize() {
    delete();
  }

  public boolean isOnline() {
    return PttpModuleJNI.PttpPresencePoc_isOnline(swigCPtr, this);
  }

  public boolean isEmergency() {
    return PttpModuleJNI.PttpPresencePoc_isEmergency(swigCPtr, this);
  }

  public boolean isDoNotDisturb() {
    return PttpModuleJNI.PttpPresencePoc_isDoNotDisturb(swigCPtr, this);
  }

  public boolean isOffline() {
    return PttpModuleJNI.PttpPresencePoc_isOffline(swigCPtr, this);
  }

}
