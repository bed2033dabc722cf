/*
 * Wraps a native contact by pointer, reading each property through a PttpModuleJNI call that takes
 * the pointer and this wrapper; delete frees the native object only while memOwned is true.
 */
package com.dornefen.ptt;

/**
 * Base of users and groups. PttpGroup and PttpUser keep their own pointer and clear the inherited
 * memOwned flag before freeing, so the base never frees again.
 */
public class PttpContact {
  public transient long cPtr;
  public transient boolean memOwned;

  public PttpContact(long cPtr, boolean memoryOwn) {
    memOwned = memoryOwn;
    this.cPtr = cPtr;
  }

  public PttpContact(String uri) {
    // The wrapper owns the object made from the uri, so delete or finalize frees it.
    this(PttpModuleJNI.new_PttpContact__SWIG_1(uri), true);
  }

  public static long getCPtr(PttpContact obj) {
    // Returns 0 for a null contact rather than throwing.
    return obj == null ? 0 : obj.cPtr;
  }

  public synchronized void delete() {
    if (cPtr != 0) {
      if (memOwned) {
        memOwned = false;
        PttpModuleJNI.delete_PttpContact(cPtr);
      }
      // Zeroed even when not owned, so getters called after delete pass 0 to the native side.
      cPtr = 0;
    }
  }

  @Override
  public void finalize() {
    delete();
  }

  @Override
  public PttpContact clone() {
    // The new wrapper owns the returned pointer, so it must be deleted separately from this one.
    return new PttpContact(PttpModuleJNI.PttpContact_clone(cPtr, this), true);
  }

  public String getUri() {
    return PttpModuleJNI.PttpContact_getUri(cPtr, this);
  }

  public String getName() {
    return PttpModuleJNI.PttpContact_getName(cPtr, this);
  }

  public String getDisplayName() {
    return PttpModuleJNI.PttpContact_getDisplayName(cPtr, this);
  }

  public int getType() {
    return PttpModuleJNI.PttpContact_getType(cPtr, this);
  }

  public int getContactType() {
    return PttpModuleJNI.PttpContact_getContactType(cPtr, this);
  }

  public boolean isDeleted() {
    return PttpModuleJNI.PttpContact_isDeleted(cPtr, this);
  }

  public boolean isUnknown() {
    return PttpModuleJNI.PttpContact_isUnknown(cPtr, this);
  }

}
