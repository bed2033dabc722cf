/*
 * Java wrapper for a native talkburst-taken event: PttpEvent receives the upcast pointer and cPtr
 * keeps this type's own pointer.
 */
package com.dornefen.ptt;

public class PttpTalkburstTakenEvent extends PttpEvent {
  public transient long cPtr;

  public PttpTalkburstTakenEvent(long cPtr, boolean memoryOwn) {
    super(PttpModuleJNI.PttpTalkburstTakenEvent_SWIGUpcast(cPtr), memoryOwn);
    this.cPtr = cPtr;
  }

  @Override
  public synchronized void delete() {
    // Ownership is checked before freeing, and the pointer is zeroed so that later delete calls
    // skip this block.
    if (cPtr != 0) {
      if (memOwned) {
        memOwned = false;
        PttpModuleJNI.delete_PttpTalkburstTakenEvent(cPtr);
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
