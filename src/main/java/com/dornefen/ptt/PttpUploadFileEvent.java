/*
 * Wrapper for a native upload-file event, built on the event wrapper. The base receives the upcast
 * address while swigCPtr keeps the derived one. delete frees the derived object when the inherited
 * memOwned flag is set, clears that flag, then continues in the base.
 */
package com.dornefen.ptt;

public class PttpUploadFileEvent extends PttpEvent {
  public transient long swigCPtr;

  public PttpUploadFileEvent(long cPtr, boolean cMemoryOwn) {
    super(PttpModuleJNI.PttpUploadFileEvent_SWIGUpcast(cPtr), cMemoryOwn);
    swigCPtr = cPtr;
  }

  public PttpUploadFileEvent() {
    this(PttpModuleJNI.new_PttpUploadFileEvent__SWIG_0(), true);
  }

  @Override
  public synchronized void delete() {
    if (swigCPtr != 0) {
      if (memOwned) {
        memOwned = false;
        PttpModuleJNI.delete_PttpUploadFileEvent(swigCPtr);
      }
      swigCPtr = 0;
    }
    super.delete();
  }

  @Override
  public void finalize() {
    delete();
  }

}
