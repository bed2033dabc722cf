/*
 * Java handle for a native callback request, a PttpMessage subtype that keeps its own pointer next
 * to the base pointer from the upcast. delete frees the native object only when it is owned and
 * zeroes the pointer, then lets PttpMessage release its part. finalize simply calls delete.
 */
package com.dornefen.ptt;

public class PttpCallbackRequest extends PttpMessage {
    public transient long nativePtr;

    public PttpCallbackRequest(long cPtr, boolean cMemoryOwn) {
        super(PttpModuleJNI.PttpCallbackRequest_SWIGUpcast(cPtr), cMemoryOwn);
        this.nativePtr = cPtr;
    }

    @Override
    public synchronized void delete() {
        if (this.nativePtr != 0) {
            if (this.owned) {
                this.owned = false;
                PttpModuleJNI.delete_PttpCallbackRequest(this.nativePtr);
            }
            this.nativePtr = 0;
        }
        super.delete();
    }

    @Override
    public void finalize() {
        delete();
    }

    public PttpCallbackRequest() {
        this(PttpModuleJNI.new_PttpCallbackRequest__SWIG_0(), true);
    }
}
