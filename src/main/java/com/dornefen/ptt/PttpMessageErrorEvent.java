/*
 * Wraps a native PttpMessageErrorEvent by pointer; finalize calls delete, which does nothing once
 * cPtr is zero.
 */
package com.dornefen.ptt;

public class PttpMessageErrorEvent extends PttpEvent {
  public transient long cPtr;

  public PttpMessageErrorEvent(long cPtr, boolean memoryOwn) {
    super(PttpModuleJNI.PttpMessageErrorEvent_SWIGUpcast(cPtr), memoryOwn);
    this.cPtr = cPtr;
  }

  @Override
  public synchronized void delete() {
    if (cPtr != 0) {
      if (memOwned) {
        // Cleared before freeing, so super.delete frees nothing a second time.
        memOwned = false;
        PttpModuleJNI.delete_PttpMessageErrorEvent(cPtr);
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
