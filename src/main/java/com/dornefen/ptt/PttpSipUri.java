/*
 * Wraps a native PttpSipUri by pointer; the String constructor makes one the wrapper owns, so
 * delete or finalize frees it, while the pointer constructor owns only when told.
 */
package com.dornefen.ptt;

public class PttpSipUri {
  public transient long swigCPtr;
  public transient boolean swigCMemOwn;

  public PttpSipUri(long cPtr, boolean cMemoryOwn) {
    swigCMemOwn = cMemoryOwn;
    swigCPtr = cPtr;
  }

  public synchronized void delete() {
    if (swigCPtr != 0) {
      if (swigCMemOwn) {
        swigCMemOwn = false;
        PttpModuleJNI.delete_PttpSipUri(swigCPtr);
      }
      swigCPtr = 0;
    }
  }

  @Override
  public void finalize() {
    delete();
  }

  public PttpSipUri(String uri) {
    this(PttpModuleJNI.new_PttpSipUri__SWIG_1(uri), true);
  }

}
