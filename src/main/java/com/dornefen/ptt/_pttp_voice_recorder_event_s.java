/*
 * Wrapper around a native voice recorder event struct created through PttpModuleJNI. The
 * no-argument constructor makes an owned instance, and finalize frees it at most once, only when
 * it is owned, then zeroes the address.
 */
package com.dornefen.ptt;

public class _pttp_voice_recorder_event_s {
  public transient long swigCPtr;
  public transient boolean swigCMemOwn;

  public _pttp_voice_recorder_event_s(long cPtr, boolean cMemoryOwn) {
    swigCMemOwn = cMemoryOwn;
    swigCPtr = cPtr;
  }

  public _pttp_voice_recorder_event_s() {
    this(PttpModuleJNI.new__pttp_voice_recorder_event_s(), true);
  }

  @Override
  public void finalize() {
    synchronized (this) {
      if (swigCPtr != 0) {
        if (swigCMemOwn) {
          swigCMemOwn = false;
          PttpModuleJNI.delete__pttp_voice_recorder_event_s(swigCPtr);
        }
        swigCPtr = 0;
      }
    }
  }

}
