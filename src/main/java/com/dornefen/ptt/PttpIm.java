package com.dornefen.ptt;

/**
 * Only finalize frees the native object, and only when owned.
 */
public class PttpIm {
  public transient long cPtr;
  public transient boolean memOwned;

  public PttpIm(long cPtr, boolean memoryOwn) {
    memOwned = memoryOwn;
    this.cPtr = cPtr;
  }

  @Override
  public void finalize() {
    synchronized (this) {
      if (cPtr != 0) {
        if (memOwned) {
          memOwned = false;
          PttpModuleJNI.delete_PttpIm(cPtr);
        }
        cPtr = 0;
      }
    }
  }

  /**
   * The native object is created and owned by this wrapper.
   */
  public PttpIm() {
    this(PttpModuleJNI.new_PttpIm(), true);
  }

}
