/*
 * Java side of a native event handler that can call back into Java. The no-argument constructor
 * creates the native object and connects it to this instance, after which handleEvent and onEvent
 * forward events by their pointer. swigReleaseOwnership and swigTakeOwnership move ownership
 * between Java and native code, and delete frees the native object only while it is owned.
 */
package com.dornefen.ptt;

public class PttpEventHandler {
    public transient boolean owned;
    public transient long nativePtr;

    public PttpEventHandler(long cPtr, boolean cMemoryOwn) {
        this.owned = cMemoryOwn;
        this.nativePtr = cPtr;
    }

    public static long getCPtr(PttpEventHandler obj) {
        return obj == null ? 0 : obj.nativePtr;
    }

    public synchronized void delete() {
        if (this.nativePtr != 0) {
            if (this.owned) {
                this.owned = false;
                PttpModuleJNI.delete_PttpEventHandler(this.nativePtr);
            }
            this.nativePtr = 0;
        }
    }

    @Override
    public void finalize() {
        delete();
    }

    public void handleEvent(PttpEvent _event) {
        // A null event is sent as pointer 0.
        PttpModuleJNI.PttpEventHandler_handleEvent(this.nativePtr, this, _event == null ? 0 : _event.cPtr, _event);
    }

    public void onEvent(PttpEvent _event) {
        PttpModuleJNI.PttpEventHandler_onEvent(this.nativePtr, this, _event == null ? 0 : _event.cPtr, _event);
    }

    public void swigDirectorDisconnect() {
        // Clearing owned first makes delete drop the pointer without freeing the native object.
        this.owned = false;
        delete();
    }

    public void swigReleaseOwnership() {
        this.owned = false;
        PttpModuleJNI.PttpEventHandler_change_ownership(this, this.nativePtr, false);
    }

    public void swigTakeOwnership() {
        this.owned = true;
        PttpModuleJNI.PttpEventHandler_change_ownership(this, this.nativePtr, true);
    }

    public PttpEventHandler() {
        this(PttpModuleJNI.new_PttpEventHandler(), true);
        PttpModuleJNI.PttpEventHandler_director_connect(this, this.nativePtr, true, true);
    }
}
