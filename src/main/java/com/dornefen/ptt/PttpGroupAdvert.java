/*
 * Wraps a group advert message: PttpMessage holds the upcast handle, and this class keeps its own
 * for the advert calls and for delete.
 */
package com.dornefen.ptt;

public class PttpGroupAdvert extends PttpMessage {
  public transient long cPtr;

  public PttpGroupAdvert(long cPtr, boolean memoryOwner) {
    super(PttpModuleJNI.PttpGroupAdvert_SWIGUpcast(cPtr), memoryOwner);
    this.cPtr = cPtr;
  }

  @Override
  public synchronized void delete() {
    if (cPtr != 0) {
      // owned is inherited from PttpMessage; clearing it here leaves it false when super.delete()
      // runs.
      if (owned) {
        owned = false;
        PttpModuleJNI.delete_PttpGroupAdvert(cPtr);
      }
      cPtr = 0;
    }
    super.delete();
  }

  @Override
  public void finalize() {
    delete();
  }

  public PttpGroup getAdvertised() {
    // Each call returns a new PttpGroup wrapper that owns its handle.
    return new PttpGroup(PttpModuleJNI.PttpGroupAdvert_advertised(cPtr, this), true);
  }

  public PttpGroupAdvert(PttpUser recipient, PttpGroup group) {
    this(PttpModuleJNI.new_PttpGroupAdvert__SWIG_1(PttpUser.getCPtr(recipient), recipient, PttpGroup.getGroupPtr(group), group), true);
  }

  public PttpGroupAdvert() {
    this(PttpModuleJNI.new_PttpGroupAdvert__SWIG_0(), true);
  }

}
