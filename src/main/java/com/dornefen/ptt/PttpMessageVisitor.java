/*
 * Wraps a message visitor held by PttpModuleJNI, with one visit method per message type that
 * passes the visitor's handle, this wrapper, the message's handle and the message itself. The
 * message types expose their handle under different field names, so each method reads the one its
 * type has: nativePtr, cPtr or swigCPtr. delete frees the handle only when memOwned is true,
 * finalize calls delete, and swigReleaseOwnership and swigTakeOwnership switch the flag and tell
 * PttpModuleJNI.
 */
package com.dornefen.ptt;

public class PttpMessageVisitor {
  public transient long cPtr;
  public transient boolean memOwned;

  public PttpMessageVisitor(long cPtr, boolean memoryOwn) {
    memOwned = memoryOwn;
    this.cPtr = cPtr;
  }

  public static long getCPtr(PttpMessageVisitor obj) {
    return obj == null ? 0 : obj.cPtr;
  }

  public synchronized void delete() {
    if (cPtr != 0) {
      if (memOwned) {
        memOwned = false;
        PttpModuleJNI.delete_PttpMessageVisitor(cPtr);
      }
      cPtr = 0;
    }
  }

  @Override
  public void finalize() {
    delete();
  }

  public void swigDirectorDisconnect() {
    memOwned = false;
    delete();
  }

  public void swigReleaseOwnership() {
    memOwned = false;
    PttpModuleJNI.PttpMessageVisitor_change_ownership(this, cPtr, false);
  }

  public void swigTakeOwnership() {
    memOwned = true;
    PttpModuleJNI.PttpMessageVisitor_change_ownership(this, cPtr, true);
  }

  public void visitPttpAudioMessage(PttpAudioMessage message) {
    // A null message becomes handle 0; the wrapper is also passed, which keeps it reachable for
    // the length of the call.
    PttpModuleJNI.PttpMessageVisitor_visitPttpAudioMessage(cPtr, this, message == null ? 0L : message.nativePtr, message);
  }

  public void visitPttpCallbackRequest(PttpCallbackRequest message) {
    PttpModuleJNI.PttpMessageVisitor_visitPttpCallbackRequest(cPtr, this, message == null ? 0L : message.nativePtr, message);
  }

  public void visitPttpGroupAdvert(PttpGroupAdvert message) {
    PttpModuleJNI.PttpMessageVisitor_visitPttpGroupAdvert(cPtr, this, message == null ? 0L : message.cPtr, message);
  }

  public void visitPttpMediaMessage(PttpMediaMessage message) {
    PttpModuleJNI.PttpMessageVisitor_visitPttpMediaMessage(cPtr, this, message == null ? 0L : message.cPtr, message);
  }

  public void visitPttpTextMessage(PttpTextMessage message) {
    PttpModuleJNI.PttpMessageVisitor_visitPttpTextMessage(cPtr, this, message == null ? 0L : message.swigCPtr, message);
  }

  public PttpMessageVisitor() {
    this(PttpModuleJNI.new_PttpMessageVisitor(), true);
    PttpModuleJNI.PttpMessageVisitor_director_connect(this, cPtr, true, true);
  }

}
