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

  /** The call the event is about (call, floor and talkburst events). */
  public PttpCall getCall() {
    return new PttpCall(PttpModuleJNI.PttpEvent_getCall(cPtr, this), true);
  }

  /** The message the event is about (message events). */
  public PttpMessage getMessage() {
    return new PttpMessage(PttpModuleJNI.PttpEvent_getMessage(cPtr, this), true);
  }

  /** The error of a contacts operation (contacts-error event). */
  public int getResult() {
    return PttpModuleJNI.PttpEvent_getResult(cPtr, this);
  }

  /** The XDM state reached (XDM synchronize event). */
  public int getState() {
    return PttpModuleJNI.PttpEvent_getState(cPtr, this);
  }

  /** The kind of historic MDM event acknowledged: 0 location, 1 battery, 2 power, 3 gps, 4 network. */
  public int getType() {
    return PttpModuleJNI.PttpEvent_getType(cPtr, this);
  }

  /** The id the historic MDM event was sent with. */
  public long getSocketId() {
    return PttpModuleJNI.PttpEvent_getSocketId(cPtr, this);
  }

  /** Whether the server accepted the historic MDM event. */
  public boolean isAccepted() {
    return PttpModuleJNI.PttpEvent_isAccepted(cPtr, this);
  }

  /** Upload events: the file, its progress in percent, and whether it is done and went well. */
  public String getPath() {
    return PttpModuleJNI.PttpEvent_getPath(cPtr, this);
  }

  public int getProgress() {
    return PttpModuleJNI.PttpEvent_getProgress(cPtr, this);
  }

  public boolean isDone() {
    return PttpModuleJNI.PttpEvent_isDone(cPtr, this);
  }

  public boolean isOk() {
    return PttpModuleJNI.PttpEvent_isOk(cPtr, this);
  }

  @Override
  public void finalize() {
    delete();
  }

}
