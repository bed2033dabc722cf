/*
 * Java wrapper for a native talkburst-idle event: the constructor hands PttpEvent the upcast
 * pointer and keeps this type's pointer.
 */
package com.dornefen.ptt;

public class PttpTalkburstIdleEvent extends PttpEvent {
  public transient long cPtr;

  public PttpTalkburstIdleEvent(long cPtr, boolean memoryOwn) {
    super(PttpModuleJNI.PttpTalkburstIdleEvent_SWIGUpcast(cPtr), memoryOwn);
    this.cPtr = cPtr;
  }

  @Override
  public synchronized void delete() {
    // The native event is freed only when this wrapper owns it; the zeroed pointer stops a repeat
    // free on a later delete.
    if (cPtr != 0) {
      if (memOwned) {
        memOwned = false;
        PttpModuleJNI.delete_PttpTalkburstIdleEvent(cPtr);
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
