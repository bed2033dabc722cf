/*
 * Java handle for a native call object. Each getter passes nativePtr to a PttpModuleJNI function
 * and wraps any returned native object in a new owning handle. The owned flag decides whether
 * finalize frees the native object, and finalize zeroes nativePtr so that a second pass frees
 * nothing.
 */
package com.dornefen.ptt;

import java.util.List;

import app.click.SWIGTYPE_p_QByteArray;

public class PttpCall {
    public transient boolean owned;
    public transient long nativePtr;

    public PttpCall(long cPtr, boolean cMemoryOwn) {
        this.owned = cMemoryOwn;
        this.nativePtr = cPtr;
    }

    /**
     * Returns 0 for a null handle, which lets callers pass an absent call to native functions.
     */
    public static long getCPtr(PttpCall obj) {
        return obj == null ? 0 : obj.nativePtr;
    }

    public String getId() {
        return PttpModuleJNI.PttpCall_getId(this.nativePtr, this);
    }

    public PttpUser getLastTalker() {
        // Each call returns a fresh handle marked as owning its native result (owned true), so
        // that object is freed when the returned wrapper is finalized.
        return new PttpUser(PttpModuleJNI.PttpCall_getLastTalker(this.nativePtr, this), true);
    }

    public List<SWIGTYPE_p_QByteArray> getListOfUnheardAudios() {
        return new SWIGTYPE_p_QByteArrayList(PttpModuleJNI.PttpCall_getListOfUnheardAudios(this.nativePtr, this), true);
    }

    public PttpUserList getParticipants() {
        return new PttpUserList(PttpModuleJNI.PttpCall_getParticipants(this.nativePtr, this), true);
    }

    public PttpContact getPeerContact() {
        return new PttpContact(PttpModuleJNI.PttpCall_getPeerContact(this.nativePtr, this), true);
    }

    @Override
    public void finalize() {
        // Locking on this and clearing owned before the native delete keeps the pointer from being
        // freed twice.
        synchronized(this) {
            if (this.nativePtr != 0) {
                if (this.owned) {
                    this.owned = false;
                    PttpModuleJNI.delete_PttpCall(this.nativePtr);
                }
                this.nativePtr = 0;
            }
        }
    }

    public int getState() {
        return PttpModuleJNI.PttpCall_getState(this.nativePtr, this);
    }

    public int getType() {
        return PttpModuleJNI.PttpCall_getType(this.nativePtr, this);
    }

    public boolean isActive() {
        return PttpModuleJNI.PttpCall_isActive(this.nativePtr, this);
    }

    public boolean isDisconnected() {
        return PttpModuleJNI.PttpCall_isDisconnected(this.nativePtr, this);
    }

    public boolean isNull() {
        return PttpModuleJNI.PttpCall_isNull(this.nativePtr, this);
    }

    public void setActive() {
        PttpModuleJNI.PttpCall_setActive(this.nativePtr, this);
    }

    public String getUiName() {
        return PttpModuleJNI.PttpCall_uiName(this.nativePtr, this);
    }

    public PttpCall() {
        this(PttpModuleJNI.new_PttpCall(), true);
    }
}
