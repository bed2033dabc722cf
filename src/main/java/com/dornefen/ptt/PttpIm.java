/*
 * Wraps a messaging object held by PttpModuleJNI, where sending, deleting and querying messages
 * each pass the object's handle with their arguments. Message lists come back as new
 * PttpMessageList wrappers that own their handles. There is no explicit delete: only finalize
 * frees this object's handle, and only when memOwned is true.
 */
package com.dornefen.ptt;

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

  public PttpIm() {
    this(PttpModuleJNI.new_PttpIm(), true);
  }

  public void send(PttpMessage message) {
    PttpModuleJNI.PttpIm_send(cPtr, this, PttpMessage.getCPtr(message), message);
  }

  public void deleteSingleMessage(PttpMessage message) {
    PttpModuleJNI.PttpIm_deleteSingleMessage(cPtr, this, PttpMessage.getCPtr(message), message);
  }

  public PttpMessageList getGroupMessages(String groupUri) {
    return new PttpMessageList(PttpModuleJNI.PttpIm_getGroupMessages(cPtr, this, groupUri), true);
  }

  public PttpMessageList getUserMessages(String uri) {
    return new PttpMessageList(PttpModuleJNI.PttpIm_getUserMessages(cPtr, this, uri), true);
  }

  public PttpMessageList getServerMessages() {
    return new PttpMessageList(PttpModuleJNI.PttpIm_getServerMessages(cPtr, this), true);
  }

  public boolean hasUnreadMessages() {
    return PttpModuleJNI.PttpIm_hasUnreadMessages(cPtr, this);
  }

  public void uploadFile(String path, String type) {
    PttpModuleJNI.PttpIm_uploadFile(cPtr, this, path, type);
  }

}
