/*
 * Java wrapper for a native voice-recorder-received event: PttpEvent holds the upcast pointer and
 * cPtr holds this type's pointer.
 */
package com.dornefen.ptt;

public class PttpVoiceRecorderReceivedEvent extends PttpEvent {
  public transient long cPtr;

  public PttpVoiceRecorderReceivedEvent(long cPtr, boolean memoryOwn) {
    super(PttpModuleJNI.PttpVoiceRecorderReceivedEvent_SWIGUpcast(cPtr), memoryOwn);
    this.cPtr = cPtr;
  }

  @Override
  public synchronized void delete() {
    // The event is freed only when owned, and the pointer is zeroed so that repeat deletes skip
    // the free.
    if (cPtr != 0) {
      if (memOwned) {
        memOwned = false;
        PttpModuleJNI.delete_PttpVoiceRecorderReceivedEvent(cPtr);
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
