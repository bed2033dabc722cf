/*
 * Wraps a native PttpCallUserStatusEvent by pointer; the PttpEvent base holds the pointer from the
 * upcast call.
 */
package com.dornefen.ptt;

public class PttpCallUserStatusEvent extends PttpEvent {
  public transient long cPtr;

  public PttpCallUserStatusEvent(long cPtr, boolean memoryOwn) {
    super(PttpModuleJNI.PttpCallUserStatusEvent_SWIGUpcast(cPtr), memoryOwn);
    this.cPtr = cPtr;
  }

  @Override
  public synchronized void delete() {
    if (cPtr != 0) {
      if (memOwned) {
        // Cleared first, so super.delete only zeroes the base pointer and never frees twice.
        memOwned = false;
        PttpModuleJNI.delete_PttpCallUserStatusEvent(cPtr);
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
