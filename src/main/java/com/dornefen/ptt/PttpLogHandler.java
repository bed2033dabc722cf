/*
 * Wraps a log handler from PttpModuleJNI with the same ownership scheme as the visitor wrappers:
 * memOwned decides whether synchronized delete frees the handle, finalize calls delete, and the
 * swig ownership methods move responsibility. onLog forwards a priority and text.
 */
package com.dornefen.ptt;

public class PttpLogHandler {
  public transient long cPtr;
  public transient boolean memOwned;

  public PttpLogHandler(long cPtr, boolean memoryOwn) {
    memOwned = memoryOwn;
    this.cPtr = cPtr;
  }

  public static long getCPtr(PttpLogHandler obj) {
    return obj == null ? 0 : obj.cPtr;
  }

  public synchronized void delete() {
    if (cPtr != 0) {
      if (memOwned) {
        memOwned = false;
        PttpModuleJNI.delete_PttpLogHandler(cPtr);
      }
      cPtr = 0;
    }
  }

  @Override
  public void finalize() {
    delete();
  }

  public void onLog(int priority, String log) {
    PttpModuleJNI.PttpLogHandler_onLog(cPtr, this, priority, log);
  }

  public void swigDirectorDisconnect() {
    memOwned = false;
    delete();
  }

  public void swigReleaseOwnership() {
    memOwned = false;
    PttpModuleJNI.PttpLogHandler_change_ownership(this, cPtr, false);
  }

  public void swigTakeOwnership() {
    memOwned = true;
    PttpModuleJNI.PttpLogHandler_change_ownership(this, cPtr, true);
  }

  public PttpLogHandler() {
    this(PttpModuleJNI.new_PttpLogHandler(), true);
    // Runs after this(...), so cPtr already holds the new handle when this wrapper is connected to
    // it.
    PttpModuleJNI.PttpLogHandler_director_connect(this, cPtr, true, true);
  }

}
