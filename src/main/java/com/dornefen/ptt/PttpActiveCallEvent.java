/*
 * Wraps a native PttpActiveCallEvent by pointer; finalize calls delete, which does nothing once
 * cPtr is zero.
 */
package com.dornefen.ptt;

public class PttpActiveCallEvent extends PttpEvent {
  public transient long cPtr;

  public PttpActiveCallEvent(long cPtr, boolean memoryOwn) {
    super(PttpModuleJNI.PttpActiveCallEvent_SWIGUpcast(cPtr), memoryOwn);
    this.cPtr = cPtr;
  }

  @Override
  public synchronized void delete() {
    if (cPtr != 0) {
      if (memOwned) {
        // Cleared before freeing, so super.delete frees nothing a second time.
        memOwned = false;
        PttpModuleJNI.delete_PttpActiveCallEvent(cPtr);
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
