/*
 * Wraps a group handle as a PttpContact: the superclass receives the handle converted by
 * PttpGroup_SWIGUpcast, while this class keeps the original in its own cPtr for the group calls.
 * delete frees the group handle when owned and then runs PttpContact's delete.
 */
package com.dornefen.ptt;

public class PttpGroup extends PttpContact {
  public transient long cPtr;

  public PttpGroup(long cPtr, boolean memoryOwner) {
    super(PttpModuleJNI.PttpGroup_SWIGUpcast(cPtr), memoryOwner);
    this.cPtr = cPtr;
  }

  public static long getGroupPtr(PttpGroup obj) {
    return obj == null ? 0 : obj.cPtr;
  }

  @Override
  public synchronized void delete() {
    if (cPtr != 0) {
      if (memOwned) {
        // memOwned is the inherited flag, so it is already false when super.delete() runs below.
        memOwned = false;
        PttpModuleJNI.delete_PttpGroup(cPtr);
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
  public PttpGroup clone() {
    // The copy holds a separate handle from PttpGroup_clone and owns it.
    return new PttpGroup(PttpModuleJNI.PttpGroup_clone(cPtr, this), true);
  }

  public PttpUserList getMembers() {
	return new PttpUserList(PttpModuleJNI.PttpGroup_getMembers(cPtr, this), true);
  }

  public int getType() {
	  return PttpModuleJNI.PttpGroup_getType(cPtr, this);
  }

  public boolean hasFlag(int flag) {
	  return PttpModuleJNI.PttpGroup_hasFlag(cPtr, this, flag);
  }

  public PttpGroup() {
	this(PttpModuleJNI.new_PttpGroup__SWIG_0(), true);
  }

  public PttpGroup(String uri) {
	this(PttpModuleJNI.new_PttpGroup__SWIG_2(uri), true);
  }

  public PttpGroup(PttpContact _param) {
	this(PttpModuleJNI.new_PttpGroup__SWIG_3(PttpContact.getCPtr(_param), _param), true);
  }

}
