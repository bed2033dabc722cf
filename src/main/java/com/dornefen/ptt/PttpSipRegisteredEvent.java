/*
 * Wraps a native PttpSipRegisteredEvent by pointer; finalize calls delete, which does nothing once
 * cPtr is zero.
 */
package com.dornefen.ptt;

public class PttpSipRegisteredEvent extends PttpEvent {
  public transient long cPtr;

  public PttpSipRegisteredEvent(long cPtr, boolean memoryOwn) {
    super(PttpModuleJNI.PttpSipRegisteredEvent_SWIGUpcast(cPtr), memoryOwn);
    this.cPtr = cPtr;
  }

  @Override
  public synchronized void delete() {
    if (cPtr != 0) {
      if (memOwned) {
        // Cleared before freeing, so super.delete frees nothing a second time.
        memOwned = false;
        PttpModuleJNI.delete_PttpSipRegisteredEvent(cPtr);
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
