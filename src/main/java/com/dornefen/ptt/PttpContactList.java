/*
 * The same list wrapper as PttpCallList, but over native contact objects. AbstractList operations
 * forward nativePtr to PttpModuleJNI, inputs are unwrapped with PttpContact.getCPtr, and get, set
 * and remove wrap their results in new owning PttpContact handles. finalize frees the native list
 * only when it is owned, and zeroes the pointer under a lock.
 */
package com.dornefen.ptt;

import java.util.AbstractList;

public class PttpContactList extends AbstractList {
    public transient boolean owned;
    public transient long nativePtr;

    public PttpContactList(long cPtr, boolean cMemoryOwn) {
        this.owned = cMemoryOwn;
        this.nativePtr = cPtr;
    }

    @Override 
    public void add(int index, Object x) {
        // Elements that are not PttpContact objects fail at this cast with ClassCastException.
        PttpContact contact = (PttpContact)x;
        PttpModuleJNI.PttpContactList_add__SWIG_1(this.nativePtr, this, index, PttpContact.getCPtr(contact), contact);
    }

    @Override 
    public void clear() {
        PttpModuleJNI.PttpContactList_clear(this.nativePtr, this);
    }

    @Override 
    public Object clone() {
        // Returns a new handle over a separate native list that the handle owns.
        return new PttpContactList(PttpModuleJNI.PttpContactList_clone(this.nativePtr, this), true);
    }

    @Override
    public void finalize() {
        synchronized(this) {
            if (this.nativePtr != 0) {
                if (this.owned) {
                    this.owned = false;
                    PttpModuleJNI.delete_PttpContactList(this.nativePtr);
                }
                this.nativePtr = 0;
            }
        }
    }

    @Override 
    public Object remove(int index) {
        // The returned handle is marked as owning its native result.
        return new PttpContact(PttpModuleJNI.PttpContactList_remove__SWIG_0(this.nativePtr, this, index), true);
    }

    @Override 
    public Object get(int index) {
        return new PttpContact(PttpModuleJNI.PttpContactList_get(this.nativePtr, this, index), true);
    }

    @Override 
    public Object set(int index, Object x) {
        PttpContact contact = (PttpContact)x;
        return new PttpContact(PttpModuleJNI.PttpContactList_set(this.nativePtr, this, index, PttpContact.getCPtr(contact), contact), true);
    }

    @Override 
    public int size() {
        // The size is read from the native list on every call, and AbstractList's iterator and
        // indexOf rely on it together with get.
        return PttpModuleJNI.PttpContactList_size(this.nativePtr, this);
    }

    @Override 
    public boolean add(Object x) {
        PttpContact contact = (PttpContact)x;
        return PttpModuleJNI.PttpContactList_add__SWIG_0(this.nativePtr, this, PttpContact.getCPtr(contact), contact);
    }

    public PttpContactList() {
        this(PttpModuleJNI.new_PttpContactList__SWIG_0(), true);
    }
}
