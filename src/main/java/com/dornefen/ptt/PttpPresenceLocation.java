/*
 * Wraps a native presence location by pointer, forwarding each getter through PttpModuleJNI;
 * delete frees the native object only while swigCMemOwn is true, and it always clears swigCPtr.
 */
package com.dornefen.ptt;

public class PttpPresenceLocation {
  public transient long swigCPtr;
  public transient boolean swigCMemOwn;

  public PttpPresenceLocation(long cPtr, boolean cMemoryOwn) {
    // Passing true hands ownership to this wrapper, which then frees the object on delete or
    // finalize.
    swigCMemOwn = cMemoryOwn;
    swigCPtr = cPtr;
  }

  public synchronized void delete() {
    if (swigCPtr != 0) {
      if (swigCMemOwn) {
        swigCMemOwn = false;
        PttpModuleJNI.delete_PttpPresenceLocation(swigCPtr);
      }
      // Zeroed even when not owned, so getters called after delete pass 0 to the native side.
      swigCPtr = 0;
    }
  }

  @Override
  public void finalize() {
    delete();
  }

  public static long getCPtr(PttpPresenceLocation obj) {
    // Returns 0 for a null location rather than throwing.
    return obj == null ? 0 : obj.swigCPtr;
  }

  /** Latitude in millionths of a degree. */
  public int getLatitude() {
    return PttpModuleJNI.PttpPresenceLocation_getLatitude(swigCPtr, this);
  }

  /** Longitude in millionths of a degree. */
  public int getLongitude() {
    return PttpModuleJNI.PttpPresenceLocation_getLongitude(swigCPtr, this);
  }

  public int getLatitudeMicro() {
    return PttpModuleJNI.PttpPresenceLocation_getLatitudeMicro(swigCPtr, this);
  }

  public int getLongitudeMicro() {
    return PttpModuleJNI.PttpPresenceLocation_getLongitudeMicro(swigCPtr, this);
  }

  public boolean isSet() {
    return PttpModuleJNI.PttpPresenceLocation_isSet(swigCPtr, this);
  }

  public boolean isValid() {
    return PttpModuleJNI.PttpPresenceLocation_isValid(swigCPtr, this);
  }

}
