package com.dornefen.ptt;

/**
 * Base of all events. Each event class keeps its own pointer and clears the inherited memOwned
 * flag before freeing, so the base never frees again.
 */
public class PttpEvent {
  public transient long cPtr;
  public transient boolean memOwned;

  public PttpEvent(long cPtr, boolean memoryOwn) {
    memOwned = memoryOwn;
    this.cPtr = cPtr;
  }

  public static long getCPtr(PttpEvent obj) {
    return obj == null ? 0 : obj.cPtr;
  }

  public synchronized void delete() {
    if (cPtr != 0) {
      if (memOwned) {
        memOwned = false;
        PttpModuleJNI.delete_PttpEvent(cPtr);
      }
      cPtr = 0;
    }
  }

  @Override
  public void finalize() {
    delete();
  }

}
