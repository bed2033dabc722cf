/*
 * Java wrapper for a native talkburst-denied event: PttpEvent gets the upcast pointer, while cPtr
 * keeps this type's pointer for freeing.
 */
package com.dornefen.ptt;

public class PttpTalkburstDeniedEvent extends PttpEvent {
  public transient long cPtr;

  public PttpTalkburstDeniedEvent(long cPtr, boolean memoryOwn) {
    super(PttpModuleJNI.PttpTalkburstDeniedEvent_SWIGUpcast(cPtr), memoryOwn);
    this.cPtr = cPtr;
  }

  @Override
  public synchronized void delete() {
    // The native event is freed only when owned, and a zeroed pointer makes any later delete skip
    // it.
    if (cPtr != 0) {
      if (memOwned) {
        memOwned = false;
        PttpModuleJNI.delete_PttpTalkburstDeniedEvent(cPtr);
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
