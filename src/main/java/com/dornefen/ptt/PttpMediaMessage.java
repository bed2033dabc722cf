/*
 * Wraps a native media message whose getters each pass its own pointer and this wrapper to
 * PttpModuleJNI; delete frees it only while the inherited owned flag is set, then defers to
 * PttpMessage.delete.
 */
package com.dornefen.ptt;

public class PttpMediaMessage extends PttpMessage {
  public transient long cPtr;

  public PttpMediaMessage(long cPtr, boolean cMemoryOwn) {
    // PttpMessage stores the pointer from the upcast call, while cPtr keeps the pointer passed in;
    // both share the one owned flag.
    super(PttpModuleJNI.PttpMediaMessage_SWIGUpcast(cPtr), cMemoryOwn);
    this.cPtr = cPtr;
  }

  @Override
  public synchronized void delete() {
    if (cPtr != 0) {
      if (owned) {
        // Clearing owned first stops PttpMessage.delete from freeing the same object again.
        owned = false;
        PttpModuleJNI.delete_PttpMediaMessage(cPtr);
      }
      // Zeroed even when not owned, so getters called after delete pass 0.
      cPtr = 0;
    }
    super.delete();
  }

  @Override
  public void finalize() {
    delete();
  }

  public String getFilePath() {
    return PttpModuleJNI.PttpMediaMessage_filePath(cPtr, this);
  }

  public String getLocalUri() {
    return PttpModuleJNI.PttpMediaMessage_localUri(cPtr, this);
  }

  public String getMimeType() {
    return PttpModuleJNI.PttpMediaMessage_mimeType(cPtr, this);
  }

  public String getRemoteUri() {
    return PttpModuleJNI.PttpMediaMessage_remoteUri(cPtr, this);
  }

  public boolean isEncodeFailed() {
    return PttpModuleJNI.PttpMediaMessage_isEncodeFailed(cPtr, this);
  }

  public boolean isEncoding() {
    return PttpModuleJNI.PttpMediaMessage_isEncoding(cPtr, this);
  }

  public boolean isTransferFailed() {
    return PttpModuleJNI.PttpMediaMessage_isTransferFailed(cPtr, this);
  }

  public boolean isTransfering() {
    return PttpModuleJNI.PttpMediaMessage_isTransfering(cPtr, this);
  }

  public String localThumbnailUrl() {
    return PttpModuleJNI.PttpMediaMessage_localThumbnailUrl(cPtr, this);
  }

  public String remoteThumbnailUrl() {
    return PttpModuleJNI.PttpMediaMessage_remoteThumbnailUrl(cPtr, this);
  }

  public int progress() {
    return PttpModuleJNI.PttpMediaMessage_progress(cPtr, this);
  }

}
