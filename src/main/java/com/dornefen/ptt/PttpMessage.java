/*
 * Wraps a native IM message by pointer; every getter forwards the pointer and this wrapper to
 * PttpModuleJNI, and the contact getters wrap each returned pointer in a new owning PttpGroup or
 * PttpUser.
 */
package com.dornefen.ptt;

/**
 * Base of all IM messages (text, audio, media, group advert, callback request). Subclasses keep
 * their own pointer and clear the inherited owned flag before freeing, so the base never frees
 * again.
 */
public class PttpMessage {
  public transient long cPtr;
  public transient boolean owned;

  public PttpMessage(long cPtr, boolean cMemoryOwn) {
    owned = cMemoryOwn;
    this.cPtr = cPtr;
  }

  public static long getCPtr(PttpMessage obj) {
    // Returns 0 for a null message rather than throwing.
    return obj == null ? 0 : obj.cPtr;
  }

  public synchronized void delete() {
    if (cPtr != 0) {
      if (owned) {
        owned = false;
        PttpModuleJNI.delete_PttpMessage(cPtr);
      }
      // Cleared whether or not it was owned, so a second delete, such as the one from finalize,
      // does nothing.
      cPtr = 0;
    }
  }

  @Override
  public void finalize() {
    delete();
  }

  /** Calls back the visit method of the concrete message type. */
  public void accept(PttpMessageVisitor visitor) {
    // Passes both the visitor's pointer, taken via PttpMessageVisitor.getCPtr, and the visitor
    // object itself.
    PttpModuleJNI.PttpMessage_accept(cPtr, this, PttpMessageVisitor.getCPtr(visitor), visitor);
  }

  public String getCallId() {
    return PttpModuleJNI.PttpMessage_getCallId(cPtr, this);
  }

  public int getType() {
    return PttpModuleJNI.PttpMessage_getType(cPtr, this);
  }

  public boolean isOutgoing() {
    return PttpModuleJNI.PttpMessage_isOutgoing(cPtr, this);
  }

  public boolean isIncoming() {
    return PttpModuleJNI.PttpMessage_isIncoming(cPtr, this);
  }

  public boolean isFailed() {
    return PttpModuleJNI.PttpMessage_isFailed(cPtr, this);
  }

  public boolean isUnsent() {
    return PttpModuleJNI.PttpMessage_isUnsent(cPtr, this);
  }

  public String getDate() {
    return PttpModuleJNI.PttpMessage_getDate(cPtr, this);
  }

  public String getTimestamp() {
    return PttpModuleJNI.PttpMessage_getTimestamp(cPtr, this);
  }

  public int getContactType() {
    return PttpModuleJNI.PttpMessage_getContactType(cPtr, this);
  }

  public int getPriority() {
    return PttpModuleJNI.PttpMessage_getPriority(cPtr, this);
  }

  public PttpGroup getGroup() {
    // Each call wraps the returned pointer in a new PttpGroup that owns it, so every result is
    // freed by its own delete or finalize.
    return new PttpGroup(PttpModuleJNI.PttpMessage_getGroup(cPtr, this), true);
  }

  public PttpUser getSender() {
    // Like the other user getters below, returns a fresh owning PttpUser per call, so two calls
    // give two separate wrappers.
    return new PttpUser(PttpModuleJNI.PttpMessage_getSender(cPtr, this), true);
  }

  public PttpUser getRecipient() {
    return new PttpUser(PttpModuleJNI.PttpMessage_getRecipient(cPtr, this), true);
  }

  public PttpUser getRemote() {
    return new PttpUser(PttpModuleJNI.PttpMessage_getRemote(cPtr, this), true);
  }

  public PttpUser getPeer() {
    return new PttpUser(PttpModuleJNI.PttpMessage_getPeer(cPtr, this), true);
  }

  public PttpUser getUser() {
    return new PttpUser(PttpModuleJNI.PttpMessage_getUser(cPtr, this), true);
  }

}
