/*
 * Java wrapper for a native talkburst-granted event, holding its own pointer beside the upcast one
 * given to PttpEvent.
 */
package com.dornefen.ptt;

public class PttpTalkburstGrantedEvent extends PttpEvent {
  public transient long cPtr;

  public PttpTalkburstGrantedEvent(long cPtr, boolean memoryOwn) {
    super(PttpModuleJNI.PttpTalkburstGrantedEvent_SWIGUpcast(cPtr), memoryOwn);
    this.cPtr = cPtr;
  }

  @Override
  public synchronized void delete() {
    // The native event is freed only when owned; zeroing cPtr makes a second delete, such as the
    // one from finalize, do nothing here.
    if (cPtr != 0) {
      if (memOwned) {
        memOwned = false;
        PttpModuleJNI.delete_PttpTalkburstGrantedEvent(cPtr);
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
