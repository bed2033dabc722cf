package com.dornefen.ptt;

public class PttpLicense {
  public transient long swigCPtr;
  public transient boolean memOwned;

  @Override
  public void finalize() {
    synchronized (this) {
      // A license wrapper never leaves this block with swigCPtr 0 unless finalized, since the
      // constructor always sets it.
      if (swigCPtr != 0) {
        if (memOwned) {
          memOwned = false;
          PttpModuleJNI.delete_PttpLicense(swigCPtr);
        }
        swigCPtr = 0;
      }
    }
  }

  public boolean isNatDetectionOn() {
    return PttpModuleJNI.PttpLicense_isNatDetectionOn(swigCPtr, this);
  }

  /** -1 when the licence sets none. */
  public int getTbRequestPadding() {
    return PttpModuleJNI.PttpLicense_getTbRequestPadding(swigCPtr, this);
  }

  /** -1 when the licence sets none. */
  public int getTbcpRepeat() {
    return PttpModuleJNI.PttpLicense_getTbcpRepeat(swigCPtr, this);
  }

  public String getApnAddress() {
    return PttpModuleJNI.PttpLicense_getApnAddress(swigCPtr, this);
  }

  /**
   * The native license is built from the byte data before any field is set. The wrapper owns it
   * from then on.
   */
  public PttpLicense(byte[] data) {
    long newLicensePtr = PttpModuleJNI.new_PttpLicense__SWIG_1(data);
    memOwned = true;
    swigCPtr = newLicensePtr;
  }

}
