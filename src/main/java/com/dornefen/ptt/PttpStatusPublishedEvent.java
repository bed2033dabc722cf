/*
 * Java wrapper for a native status-published event: the constructor passes the upcast pointer to
 * PttpEvent and keeps its own pointer for delete.
 */
package com.dornefen.ptt;

public class PttpStatusPublishedEvent extends PttpEvent {
  public transient long cPtr;

  public PttpStatusPublishedEvent(long cPtr, boolean memoryOwn) {
    super(PttpModuleJNI.PttpStatusPublishedEvent_SWIGUpcast(cPtr), memoryOwn);
    this.cPtr = cPtr;
  }

  @Override
  public synchronized void delete() {
    // The native event is freed only when this wrapper owns it, and only once, because the pointer
    // is zeroed afterwards.
    if (cPtr != 0) {
      if (memOwned) {
        memOwned = false;
        PttpModuleJNI.delete_PttpStatusPublishedEvent(cPtr);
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
