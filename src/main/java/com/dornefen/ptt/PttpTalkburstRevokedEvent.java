/*
 * Java wrapper for a native talkburst-revoked event, keeping this type's pointer next to the
 * upcast pointer held by PttpEvent.
 */
package com.dornefen.ptt;

public class PttpTalkburstRevokedEvent extends PttpEvent {
  public transient long cPtr;

  public PttpTalkburstRevokedEvent(long cPtr, boolean memoryOwn) {
    super(PttpModuleJNI.PttpTalkburstRevokedEvent_SWIGUpcast(cPtr), memoryOwn);
    this.cPtr = cPtr;
  }

  @Override
  public synchronized void delete() {
    // The native event is freed only when owned, and cPtr is zeroed so that finalize after an
    // explicit delete skips the free.
    if (cPtr != 0) {
      if (memOwned) {
        memOwned = false;
        PttpModuleJNI.delete_PttpTalkburstRevokedEvent(cPtr);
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
