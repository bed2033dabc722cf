/*
 * Holds a sessions handle from PttpModuleJNI and frees it at finalize only when owned; it has no
 * other operations and no explicit delete.
 */
package com.dornefen.ptt;

public class PttpSessions {
  public transient long cPtr;
  public transient boolean memOwned;

  public PttpSessions(long cPtr, boolean memoryOwn) {
    memOwned = memoryOwn;
    this.cPtr = cPtr;
  }

  @Override
  public void finalize() {
    synchronized (this) {
      if (cPtr != 0) {
        if (memOwned) {
          memOwned = false;
          PttpModuleJNI.delete_PttpSessions(cPtr);
        }
        cPtr = 0;
      }
    }
  }

}
