/*
 * Wraps a native PttpSipUpdateLocationEvent by pointer; finalize calls delete, which does nothing
 * once cPtr is zero.
 */
package com.dornefen.ptt;

public class PttpSipUpdateLocationEvent extends PttpEvent {
  public transient long cPtr;

  public PttpSipUpdateLocationEvent(long cPtr, boolean memoryOwn) {
    super(PttpModuleJNI.PttpSipUpdateLocationEvent_SWIGUpcast(cPtr), memoryOwn);
    this.cPtr = cPtr;
  }

  @Override
  public synchronized void delete() {
    if (cPtr != 0) {
      if (memOwned) {
        // Cleared before freeing, so super.delete frees nothing a second time.
        memOwned = false;
        PttpModuleJNI.delete_PttpSipUpdateLocationEvent(cPtr);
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
