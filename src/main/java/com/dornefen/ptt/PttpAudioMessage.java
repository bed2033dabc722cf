/*
 * Java handle for a native audio message object. It keeps its own pointer alongside the upcast
 * base pointer held by PttpMessage. delete frees the native object only when this handle owns it,
 * and then lets the base class release its part. finalize calls delete, and getLocalMediaUrl reads
 * through the pointer.
 */
package com.dornefen.ptt;

public class PttpAudioMessage extends PttpMessage {
    public transient long nativePtr;

    public PttpAudioMessage(long cPtr, boolean cMemoryOwn) {
        super(PttpModuleJNI.PttpAudioMessage_SWIGUpcast(cPtr), cMemoryOwn);
        this.nativePtr = cPtr;
    }

    @Override
    public synchronized void delete() {
        if (this.nativePtr != 0) {
            if (this.owned) {
                this.owned = false;
                PttpModuleJNI.delete_PttpAudioMessage(this.nativePtr);
            }
            this.nativePtr = 0;
        }
        super.delete();
    }

    @Override
    public void finalize() {
        delete();
    }

    public String getLocalMediaUrl() {
        return PttpModuleJNI.PttpAudioMessage_localMediaUrl(this.nativePtr, this);
    }

    public PttpAudioMessage() {
        this(PttpModuleJNI.new_PttpAudioMessage__SWIG_6(), true);
    }
}
