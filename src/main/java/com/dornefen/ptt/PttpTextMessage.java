/*
 * Wrapper for a native text message, built on the message wrapper. The base receives the upcast
 * address while swigCPtr keeps the derived one, which text() uses. delete frees the derived object
 * when it is owned, then passes on to the base.
 */
package com.dornefen.ptt;

public class PttpTextMessage extends PttpMessage {
  public transient long swigCPtr;

  public PttpTextMessage(long cPtr, boolean cMemoryOwn) {
    super(PttpModuleJNI.PttpTextMessage_SWIGUpcast(cPtr), cMemoryOwn);
    swigCPtr = cPtr;
  }

  public PttpTextMessage() {
    this(PttpModuleJNI.new_PttpTextMessage__SWIG_0(), true);
  }

  @Override
  public synchronized void delete() {
    if (swigCPtr != 0) {
      // owned is inherited from the base and is cleared before super.delete() runs.
      if (owned) {
        owned = false;
        PttpModuleJNI.delete_PttpTextMessage(swigCPtr);
      }
      swigCPtr = 0;
    }
    super.delete();
  }

  public String text() {
    return PttpModuleJNI.PttpTextMessage_text(swigCPtr, this);
  }

  @Override
  public void finalize() {
    delete();
  }

}
