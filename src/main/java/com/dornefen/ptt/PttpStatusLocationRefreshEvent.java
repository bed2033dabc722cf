/*
 * Wraps a native PttpStatusLocationRefreshEvent by pointer; the PttpEvent base holds the pointer
 * from the upcast call.
 */
package com.dornefen.ptt;

public class PttpStatusLocationRefreshEvent extends PttpEvent {
  public transient long cPtr;

  public PttpStatusLocationRefreshEvent(long cPtr, boolean memoryOwn) {
    super(PttpModuleJNI.PttpStatusLocationRefreshEvent_SWIGUpcast(cPtr), memoryOwn);
    this.cPtr = cPtr;
  }

  @Override
  public synchronized void delete() {
    if (cPtr != 0) {
      if (memOwned) {
        // Cleared first, so super.delete only zeroes the base pointer and never frees twice.
        memOwned = false;
        PttpModuleJNI.delete_PttpStatusLocationRefreshEvent(cPtr);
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
