/*
 * Java wrapper over a native user, which is a kind of PttpContact. The constructors that take no
 * pointer create the native user through PttpModuleJNI and own it. Each getter forwards cPtr and
 * this object to the matching native call. Getters that return objects wrap each result in a new
 * owned wrapper.
 */
package com.dornefen.ptt;

public class PttpUser extends PttpContact {
  public transient long cPtr;

  public PttpUser(long cPtr, boolean memoryOwn) {
    // PttpContact gets the upcast pointer, while cPtr keeps the user pointer that the native user
    // calls need.
    super(PttpModuleJNI.PttpUser_SWIGUpcast(cPtr), memoryOwn);
    this.cPtr = cPtr;
  }

  public PttpUser() {
    this(PttpModuleJNI.new_PttpUser__SWIG_0(), true);
  }

  public PttpUser(String uri) {
    this(PttpModuleJNI.new_PttpUser__SWIG_2(uri), true);
  }

  public PttpUser(String uri, String name) {
    this(PttpModuleJNI.new_PttpUser__SWIG_3(uri, name), true);
  }

  public PttpUser(PttpContact contact) {
    this(PttpModuleJNI.new_PttpUser__SWIG_4(PttpContact.getCPtr(contact), contact), true);
  }

  public static long getCPtr(PttpUser obj) {
    // A null user maps to pointer 0, so native calls can be given a missing object.
    return obj == null ? 0 : obj.cPtr;
  }

  /** The user behind a contact (an empty user when the contact is not one). */
  public static PttpUser fromContact(PttpContact contact) {
    // The returned wrapper owns the native user, so deleting it or letting it be finalized frees
    // that user.
    return new PttpUser(PttpModuleJNI.PttpUser_fromContact(PttpContact.getCPtr(contact), contact), true);
  }

  @Override
  public synchronized void delete() {
    // The native user is freed only when this wrapper owns it; the pointer is then zeroed so a
    // repeat delete does nothing before PttpContact cleans up its own part.
    if (cPtr != 0) {
      if (memOwned) {
        memOwned = false;
        PttpModuleJNI.delete_PttpUser(cPtr);
      }
      cPtr = 0;
    }
    super.delete();
  }

  @Override
  public void finalize() {
    delete();
  }

  @Override
  public PttpUser clone() {
    // The new wrapper owns the native object returned by the clone call, separately from this one.
    return new PttpUser(PttpModuleJNI.PttpUser_clone(cPtr, this), true);
  }

  public String getId() {
    return PttpModuleJNI.PttpUser_getId(cPtr, this);
  }

  public String getUsername() {
    return PttpModuleJNI.PttpUser_getUsername(cPtr, this);
  }

  public boolean isEmpty() {
    return PttpModuleJNI.PttpUser_isEmpty(cPtr, this);
  }

  public boolean isHidden() {
    return PttpModuleJNI.PttpUser_isHidden(cPtr, this);
  }

  public PttpPresenceLocation getPosition() {
    // Each call wraps the native result in a new owned PttpPresenceLocation, which the caller then
    // holds and frees independently.
    return new PttpPresenceLocation(PttpModuleJNI.PttpUser_getPosition(cPtr, this), true);
  }

  public PttpPresenceLocation getPositionRestriction() {
    return new PttpPresenceLocation(PttpModuleJNI.PttpUser_getPositionRestriction(cPtr, this), true);
  }

  public PttpPresenceLocation getPresenceLocation() {
    return new PttpPresenceLocation(PttpModuleJNI.PttpUser_getPresenceLocation(cPtr, this), true);
  }

  public PttpPresenceState getPresenceState() {
    // Unlike the other getters, this passes the pointer alone, with no ownership flag.
    return new PttpPresenceState(PttpModuleJNI.PttpUser_getPresenceState(cPtr, this));
  }

  public PttpPresencePoc getPresencePoc() {
    return new PttpPresencePoc(PttpModuleJNI.PttpUser_getPresencePoc(cPtr, this), true);
  }

}
