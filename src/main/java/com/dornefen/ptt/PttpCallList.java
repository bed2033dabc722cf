/*
 * Exposes a native list of calls through java.util.AbstractList, so the standard List operations
 * and iteration work over it. Every operation forwards nativePtr to a PttpModuleJNI function.
 * Elements passed in are unwrapped with PttpCall.getCPtr, and elements returned by get, set and
 * remove are new owning PttpCall handles.
 */
package com.dornefen.ptt;

import java.util.AbstractList;

public class PttpCallList extends AbstractList {
    public transient boolean owned;
    public transient long nativePtr;

    public PttpCallList(long cPtr, boolean cMemoryOwn) {
        this.owned = cMemoryOwn;
        this.nativePtr = cPtr;
    }

    @Override 
    public void add(int index, Object x) {
        // The cast throws ClassCastException for anything that is not a PttpCall, and a null
        // element is passed as pointer 0.
        PttpCall call = (PttpCall)x;
        PttpModuleJNI.PttpCallList_add__SWIG_1(this.nativePtr, this, index, PttpCall.getCPtr(call), call);
    }

    @Override 
    public void clear() {
        PttpModuleJNI.PttpCallList_clear(this.nativePtr, this);
    }

    @Override 
    public Object clone() {
        // The copy is a separate native list owned by the returned handle.
        return new PttpCallList(PttpModuleJNI.PttpCallList_clone(this.nativePtr, this), true);
    }

    @Override
    public void finalize() {
        synchronized(this) {
            if (this.nativePtr != 0) {
                if (this.owned) {
                    this.owned = false;
                    PttpModuleJNI.delete_PttpCallList(this.nativePtr);
                }
                this.nativePtr = 0;
            }
        }
    }

    @Override 
    public Object remove(int index) {
        return new PttpCall(PttpModuleJNI.PttpCallList_remove__SWIG_0(this.nativePtr, this, index), true);
    }

    @Override 
    public Object get(int index) {
        // Each get builds a new wrapper, so two gets of the same index return distinct Java
        // objects.
        return new PttpCall(PttpModuleJNI.PttpCallList_get(this.nativePtr, this, index), true);
    }

    @Override 
    public Object set(int index, Object x) {
        PttpCall call = (PttpCall)x;
        return new PttpCall(PttpModuleJNI.PttpCallList_set(this.nativePtr, this, index, PttpCall.getCPtr(call), call), true);
    }

    @Override 
    public int size() {
        return PttpModuleJNI.PttpCallList_size(this.nativePtr, this);
    }

    @Override 
    public boolean add(Object x) {
        PttpCall call = (PttpCall)x;
        return PttpModuleJNI.PttpCallList_add__SWIG_0(this.nativePtr, this, PttpCall.getCPtr(call), call);
    }

    public PttpCallList() {
        this(PttpModuleJNI.new_PttpCallList__SWIG_0(), true);
    }
}
