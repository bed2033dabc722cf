/*
 * Wraps an update-received event as a PttpEvent, keeping its own handle for getFilename while the
 * superclass holds the upcast one.
 */
package com.dornefen.ptt;

public class PttpOtaUpdateReceivedEvent extends PttpEvent {
  public transient long cPtr;

  public PttpOtaUpdateReceivedEvent(long cPtr, boolean memoryOwner) {
    super(PttpModuleJNI.PttpOtaUpdateReceivedEvent_SWIGUpcast(cPtr), memoryOwner);
    this.cPtr = cPtr;
  }

  @Override
  public synchronized void delete() {
    if (cPtr != 0) {
      // memOwned is inherited from PttpEvent, so clearing it here leaves it false when
      // super.delete() runs.
      if (memOwned) {
        memOwned = false;
        PttpModuleJNI.delete_PttpOtaUpdateReceivedEvent(cPtr);
      }
      cPtr = 0;
    }
    super.delete();
  }

  public String getFilename() {
    return PttpModuleJNI.PttpOtaUpdateReceivedEvent_filename(cPtr, this);
  }

  @Override
  public void finalize() {
    delete();
  }

  public PttpOtaUpdateReceivedEvent() {
    this(PttpModuleJNI.new_PttpOtaUpdateReceivedEvent__SWIG_0(), true);
  }

}
