/*
 * Java wrapper for a native XDMC synchronize event, keeping this type's pointer beside the upcast
 * one given to PttpEvent.
 */
package com.dornefen.ptt;

public class PttpXdmcSynchronizeEvent extends PttpEvent {
  public transient long cPtr;

  public PttpXdmcSynchronizeEvent(long cPtr, boolean memoryOwn) {
    super(PttpModuleJNI.PttpXdmcSynchronizeEvent_SWIGUpcast(cPtr), memoryOwn);
    this.cPtr = cPtr;
  }

  @Override
  public synchronized void delete() {
    // The event is freed only when owned; the zeroed pointer makes a later delete from finalize
    // skip this block.
    if (cPtr != 0) {
      if (memOwned) {
        memOwned = false;
        PttpModuleJNI.delete_PttpXdmcSynchronizeEvent(cPtr);
      }
      cPtr = 0;
    }
    super.delete();
  }

  @Override
  public void finalize() {
    delete();
  }

}
