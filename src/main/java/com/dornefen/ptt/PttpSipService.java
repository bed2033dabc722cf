/*
 * Wrapper around a native SIP service object. finalize frees it through PttpModuleJNI only when
 * swigCMemOwn is set, then zeroes the address so it is not freed twice.
 */
package com.dornefen.ptt;

public class PttpSipService {
  public transient long swigCPtr;
  public transient boolean swigCMemOwn;

  public PttpSipService(long cPtr, boolean cMemoryOwn) {
    swigCMemOwn = cMemoryOwn;
    swigCPtr = cPtr;
  }

  public PttpSipService() {
    this(PttpModuleJNI.new_PttpSipService(), true);
  }

  @Override
  public void finalize() {
    synchronized (this) {
      if (swigCPtr != 0) {
        if (swigCMemOwn) {
          swigCMemOwn = false;
          PttpModuleJNI.delete_PttpSipService(swigCPtr);
        }
        swigCPtr = 0;
      }
    }
  }

}
