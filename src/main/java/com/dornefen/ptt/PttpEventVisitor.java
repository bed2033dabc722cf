/*
 * Wraps a visitor object held by PttpModuleJNI and forwards one visit call per event type, each
 * passing the visitor's handle, this wrapper, the event's handle and the event wrapper. The fields
 * cPtr and memOwned are the shared state: cPtr names the object and memOwned says whether this
 * wrapper must free it. delete, finalize and swigDirectorDisconnect all run the same synchronized
 * delete body, so a second call finds cPtr at 0 and does nothing. The no-arg constructor creates
 * and connects a fresh object, while the two-argument constructor only adopts an existing handle.
 */
package com.dornefen.ptt;

import java.io.IOException;

public class PttpEventVisitor {
  /**
   * Handle identifying this visitor to PttpModuleJNI; 0 means none, either after delete or when
   * the wrapper was built with 0.
   */
  public transient long cPtr;
  /**
   * True when this wrapper must free the handle in delete; it is cleared before the free so no
   * later path repeats it.
   */
  public transient boolean memOwned;

  /**
   * Adopts an existing handle without calling PttpModuleJNI; pass memoryOwn true only if this
   * wrapper should free it.
   */
  public PttpEventVisitor(long cPtr, boolean memoryOwn) {
    memOwned = memoryOwn;
    this.cPtr = cPtr;
  }

  /**
   * A null visitor yields 0, so callers can pass an absent visitor as handle 0 without their own
   * check.
   */
  public static long getCPtr(PttpEventVisitor obj) {
    return obj == null ? 0 : obj.cPtr;
  }

  /**
   * Synchronized so an explicit call and the finalizer thread cannot both see an owned, non-zero
   * handle and free it twice.
   */
  public synchronized void delete() {
    if (cPtr != 0) {
      // A borrowed handle is only forgotten, not freed: a wrapper built with (h, false) ends with
      // cPtr 0 and h untouched.
      if (memOwned) {
        // Cleared before the free, so if that call throws, a later delete still will not try to
        // free the handle again.
        memOwned = false;
        PttpModuleJNI.delete_PttpEventVisitor(cPtr);
      }
      cPtr = 0;
    }
  }

  @Override
  public void finalize() {
    // Frees the handle when the wrapper is collected; after an explicit delete this finds cPtr at
    // 0 and does nothing.
    delete();
  }

  /**
   * Drops ownership first, so the delete that follows only zeroes cPtr and leaves the object
   * alive.
   */
  public void swigDirectorDisconnect() {
    memOwned = false;
    delete();
  }

  /**
   * Updates both the local flag and PttpModuleJNI's record, so delete and finalize will then only
   * forget the handle.
   */
  public void swigReleaseOwnership() {
    memOwned = false;
    PttpModuleJNI.PttpEventVisitor_change_ownership(this, cPtr, false);
  }

  /**
   * After this the local flag is true, so a later delete frees the handle, and PttpModuleJNI is
   * told the same.
   */
  public void swigTakeOwnership() {
    memOwned = true;
    PttpModuleJNI.PttpEventVisitor_change_ownership(this, cPtr, true);
  }

/**
 * Every visit method has this shape: a null event becomes handle 0, and the event wrapper is also
 * passed so it stays reachable for the length of the call. After delete these calls pass cPtr 0.
 */
public void visitPttpActiveCallEvent(PttpActiveCallEvent event) {
    PttpModuleJNI.PttpEventVisitor_visitPttpActiveCallEvent(cPtr, this, event == null ? 0L : event.cPtr, event);
  }

  public void visitPttpAudioPlayEvent(PttpAudioPlayEvent event) {
    PttpModuleJNI.PttpEventVisitor_visitPttpAudioPlayEvent(cPtr, this, event == null ? 0L : event.cPtr, event);
  }

  public void visitPttpCallEndedEvent(PttpCallEndedEvent event) {
    PttpModuleJNI.PttpEventVisitor_visitPttpCallEndedEvent(cPtr, this, event == null ? 0L : event.cPtr, event);
  }

  public void visitPttpCallEstablishedEvent(PttpCallEstablishedEvent event) {
    PttpModuleJNI.PttpEventVisitor_visitPttpCallEstablishedEvent(cPtr, this, event == null ? 0L : event.cPtr, event);
  }

  /**
   * This one declares the checked IOException, so each caller must catch or rethrow it.
   */
  public void visitPttpCallIncomingEvent(PttpCallIncomingEvent event) throws IOException {
    PttpModuleJNI.PttpEventVisitor_visitPttpCallIncomingEvent(cPtr, this, event == null ? 0L : event.cPtr, event);
  }

  public void visitPttpCallOutgoingEvent(PttpCallOutgoingEvent event) {
    PttpModuleJNI.PttpEventVisitor_visitPttpCallOutgoingEvent(cPtr, this, event == null ? 0L : event.cPtr, event);
  }

  public void visitPttpCallUrgencyChangeEvent(PttpCallUrgencyChangeEvent event) {
    PttpModuleJNI.PttpEventVisitor_visitPttpCallUrgencyChangeEvent(cPtr, this, event == null ? 0L : event.cPtr, event);
  }

  public void visitPttpCallUserStatusEvent(PttpCallUserStatusEvent event) {
    PttpModuleJNI.PttpEventVisitor_visitPttpCallUserStatusEvent(cPtr, this, event == null ? 0L : event.cPtr, event);
  }

  public void visitPttpContactsChangedEvent(PttpContactsChangedEvent event) {
    PttpModuleJNI.PttpEventVisitor_visitPttpContactsChangedEvent(cPtr, this, event == null ? 0L : event.cPtr, event);
  }

  public void visitPttpContactsErrorEvent(PttpContactsErrorEvent event) {
    PttpModuleJNI.PttpEventVisitor_visitPttpContactsErrorEvent(cPtr, this, event == null ? 0L : event.cPtr, event);
  }

  public void visitPttpGuaranteedHistoricEvent(PttpGuaranteedHistoricEvent event) {
    PttpModuleJNI.PttpEventVisitor_visitPttpGuaranteedHistoricEvent(cPtr, this, event == null ? 0L : event.cPtr, event);
  }

  public void visitPttpLocationPublishedEvent(PttpLocationPublishedEvent event) {
    PttpModuleJNI.PttpEventVisitor_visitPttpLocationPublishedEvent(cPtr, this, event == null ? 0L : event.cPtr, event);
  }

  public void visitPttpMessageErrorEvent(PttpMessageErrorEvent event) {
    PttpModuleJNI.PttpEventVisitor_visitPttpMessageErrorEvent(cPtr, this, event == null ? 0L : event.cPtr, event);
  }

  public void visitPttpMessagePendingEvent(PttpMessagePendingEvent event) {
    PttpModuleJNI.PttpEventVisitor_visitPttpMessagePendingEvent(cPtr, this, event == null ? 0L : event.cPtr, event);
  }

  public void visitPttpMessageReceivedEvent(PttpMessageReceivedEvent event) {
    PttpModuleJNI.PttpEventVisitor_visitPttpMessageReceivedEvent(cPtr, this, event == null ? 0L : event.cPtr, event);
  }

  public void visitPttpMessageSentEvent(PttpMessageSentEvent event) {
    PttpModuleJNI.PttpEventVisitor_visitPttpMessageSentEvent(cPtr, this, event == null ? 0L : event.cPtr, event);
  }

  public void visitPttpMessageUpdatedEvent(PttpMessageUpdatedEvent event) {
    PttpModuleJNI.PttpEventVisitor_visitPttpMessageUpdatedEvent(cPtr, this, event == null ? 0L : event.cPtr, event);
  }

  public void visitPttpOtaUpdateReceivedEvent(PttpOtaUpdateReceivedEvent event) {
    PttpModuleJNI.PttpEventVisitor_visitPttpOtaUpdateReceivedEvent(cPtr, this, event == null ? 0L : event.cPtr, event);
  }

  public void visitPttpPocConnectedEvent(PttpPocConnectedEvent event) {
    PttpModuleJNI.PttpEventVisitor_visitPttpPocConnectedEvent(cPtr, this, event == null ? 0L : event.cPtr, event);
  }

  public void visitPttpPocDisconnectedEvent(PttpPocDisconnectedEvent event) {
    PttpModuleJNI.PttpEventVisitor_visitPttpPocDisconnectedEvent(cPtr, this, event == null ? 0L : event.cPtr, event);
  }

  public void visitPttpPocPresenceSubscriptionStatusEvent(PttpPocPresenceSubscriptionStatusEvent event) {
    PttpModuleJNI.PttpEventVisitor_visitPttpPocPresenceSubscriptionStatusEvent(cPtr, this, event == null ? 0L : event.cPtr, event);
  }

  public void visitPttpPocUpdatePresenceEvent(PttpPocUpdatePresenceEvent event) {
    PttpModuleJNI.PttpEventVisitor_visitPttpPocUpdatePresenceEvent(cPtr, this, event == null ? 0L : event.cPtr, event);
  }

  public void visitPttpReconnectTimerDoneEvent(PttpReconnectTimerDoneEvent event) {
    PttpModuleJNI.PttpEventVisitor_visitPttpReconnectTimerDoneEvent(cPtr, this, event == null ? 0L : event.cPtr, event);
  }

  public void visitPttpReconnectTimerTickEvent(PttpReconnectTimerTickEvent event) {
    PttpModuleJNI.PttpEventVisitor_visitPttpReconnectTimerTickEvent(cPtr, this, event == null ? 0L : event.cPtr, event);
  }

  public void visitPttpRefreshIdleCallEvent(PttpRefreshIdleCallEvent event) {
    PttpModuleJNI.PttpEventVisitor_visitPttpRefreshIdleCallEvent(cPtr, this, event == null ? 0L : event.cPtr, event);
  }

  public void visitPttpSipRegisteredEvent(PttpSipRegisteredEvent event) {
    PttpModuleJNI.PttpEventVisitor_visitPttpSipRegisteredEvent(cPtr, this, event == null ? 0L : event.cPtr, event);
  }

  public void visitPttpSipRegisteringEvent(PttpSipRegisteringEvent event) {
    PttpModuleJNI.PttpEventVisitor_visitPttpSipRegisteringEvent(cPtr, this, event == null ? 0L : event.cPtr, event);
  }

  public void visitPttpSipRegistrationFailedEvent(PttpSipRegistrationFailedEvent event) {
    PttpModuleJNI.PttpEventVisitor_visitPttpSipRegistrationFailedEvent(cPtr, this, event == null ? 0L : event.cPtr, event);
  }

  public void visitPttpSipUnregisteredEvent(PttpSipUnregisteredEvent event) {
    PttpModuleJNI.PttpEventVisitor_visitPttpSipUnregisteredEvent(cPtr, this, event == null ? 0L : event.cPtr, event);
  }

  public void visitPttpSipUpdateLocationEvent(PttpSipUpdateLocationEvent event) {
    PttpModuleJNI.PttpEventVisitor_visitPttpSipUpdateLocationEvent(cPtr, this, event == null ? 0L : event.cPtr, event);
  }

  public void visitPttpStatusLocationRefreshEvent(PttpStatusLocationRefreshEvent event) {
    PttpModuleJNI.PttpEventVisitor_visitPttpStatusLocationRefreshEvent(cPtr, this, event == null ? 0L : event.cPtr, event);
  }

  public void visitPttpStatusPublishedEvent(PttpStatusPublishedEvent event) {
    PttpModuleJNI.PttpEventVisitor_visitPttpStatusPublishedEvent(cPtr, this, event == null ? 0L : event.cPtr, event);
  }

  public void visitPttpTalkburstDeniedEvent(PttpTalkburstDeniedEvent event) {
    PttpModuleJNI.PttpEventVisitor_visitPttpTalkburstDeniedEvent(cPtr, this, event == null ? 0L : event.cPtr, event);
  }

  public void visitPttpTalkburstGrantedEvent(PttpTalkburstGrantedEvent event) {
    PttpModuleJNI.PttpEventVisitor_visitPttpTalkburstGrantedEvent(cPtr, this, event == null ? 0L : event.cPtr, event);
  }

  public void visitPttpTalkburstIdleEvent(PttpTalkburstIdleEvent event) {
    PttpModuleJNI.PttpEventVisitor_visitPttpTalkburstIdleEvent(cPtr, this, event == null ? 0L : event.cPtr, event);
  }

  public void visitPttpTalkburstRevokedEvent(PttpTalkburstRevokedEvent event) {
    PttpModuleJNI.PttpEventVisitor_visitPttpTalkburstRevokedEvent(cPtr, this, event == null ? 0L : event.cPtr, event);
  }

  public void visitPttpTalkburstTakenEvent(PttpTalkburstTakenEvent event) {
    PttpModuleJNI.PttpEventVisitor_visitPttpTalkburstTakenEvent(cPtr, this, event == null ? 0L : event.cPtr, event);
  }

  /**
   * The event's handle is read from its swigCPtr field rather than cPtr, so this line depends on
   * that field's name in PttpUploadFileEvent.
   */
  public void visitPttpUploadFileEvent(PttpUploadFileEvent event) {
    PttpModuleJNI.PttpEventVisitor_visitPttpUploadFileEvent(cPtr, this, event == null ? 0L : event.swigCPtr, event);
  }

  public void visitPttpVoiceRecorderReceivedEvent(PttpVoiceRecorderReceivedEvent event) {
    PttpModuleJNI.PttpEventVisitor_visitPttpVoiceRecorderReceivedEvent(cPtr, this, event == null ? 0L : event.cPtr, event);
  }

  public void visitPttpXdmcSynchronizeEvent(PttpXdmcSynchronizeEvent event) {
    PttpModuleJNI.PttpEventVisitor_visitPttpXdmcSynchronizeEvent(cPtr, this, event == null ? 0L : event.cPtr, event);
  }

  public PttpEventVisitor() {
    this(PttpModuleJNI.new_PttpEventVisitor(), true);
    // Must come after this(...), because only then does cPtr hold the new handle that is handed to
    // PttpModuleJNI with this wrapper.
    PttpModuleJNI.PttpEventVisitor_director_connect(this, cPtr, true, true);
  }

}
