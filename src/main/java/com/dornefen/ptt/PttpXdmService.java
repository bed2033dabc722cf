/*
 * Wrapper over a native XDM service whose synchronize() call runs in native code. finalize frees
 * the object only when swigCMemOwn is set, and it zeroes the address so a later call passes 0.
 */
package com.dornefen.ptt;

public class PttpXdmService {
  public transient long swigCPtr;
  public transient boolean swigCMemOwn;

  public PttpXdmService(long cPtr, boolean cMemoryOwn) {
    swigCMemOwn = cMemoryOwn;
    swigCPtr = cPtr;
  }

  public PttpXdmService() {
    this(PttpModuleJNI.new_PttpXdmService(), true);
  }

  @Override
  public void finalize() {
    synchronized (this) {
      if (swigCPtr != 0) {
        if (swigCMemOwn) {
          swigCMemOwn = false;
          PttpModuleJNI.delete_PttpXdmService(swigCPtr);
        }
        swigCPtr = 0;
      }
    }
  }

  public void synchronize() {
    PttpModuleJNI.PttpXdmService_synchronize(swigCPtr, this);
  }

}
