/*
 * Turns each native PTT event, through one visitor method per event type, into effects on the app
 * side: local broadcasts through lib, status-notification updates, incoming-call notifications,
 * EventBus posts, call-log rows, MDM acknowledgement threads, report upload progress and OTA
 * notices. Call events go through call(), which broadcasts the call state first, and message
 * events go through message() in the same way. The calls map is the shared state. A record is
 * added when a call goes out or comes in, stamped once when the call is established, and removed
 * and written to ptt_log when the call ends. SIP events cancel or restart the reconnect timer
 * before they report the new registration state.
 */
package app.click;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;

import com.dornefen.ptt.PttpCall;
import com.dornefen.ptt.PttpCallEndedEvent;
import com.dornefen.ptt.PttpCallEstablishedEvent;
import com.dornefen.ptt.PttpCallIncomingEvent;
import com.dornefen.ptt.PttpCallOutgoingEvent;
import com.dornefen.ptt.PttpCallUrgencyChangeEvent;
import com.dornefen.ptt.PttpCallUserStatusEvent;
import com.dornefen.ptt.PttpActiveCallEvent;
import com.dornefen.ptt.PttpContactsChangedEvent;
import com.dornefen.ptt.PttpContactsErrorEvent;
import com.dornefen.ptt.PttpEvent;
import com.dornefen.ptt.PttpEventVisitor;
import com.dornefen.ptt.PttpGuaranteedHistoricEvent;
import com.dornefen.ptt.PttpIm;
import com.dornefen.ptt.PttpLib;
import com.dornefen.ptt.PttpMessage;
import com.dornefen.ptt.PttpMessageErrorEvent;
import com.dornefen.ptt.PttpMessagePendingEvent;
import com.dornefen.ptt.PttpMessageReceivedEvent;
import com.dornefen.ptt.PttpMessageSentEvent;
import com.dornefen.ptt.PttpMessageUpdatedEvent;
import com.dornefen.ptt.PttpModuleJNI;
import com.dornefen.ptt.PttpOtaUpdateReceivedEvent;
import com.dornefen.ptt.PttpPocPresenceSubscriptionStatusEvent;
import com.dornefen.ptt.PttpPocUpdatePresenceEvent;
import com.dornefen.ptt.PttpReconnectTimerDoneEvent;
import com.dornefen.ptt.PttpReconnectTimerTickEvent;
import com.dornefen.ptt.PttpRefreshIdleCallEvent;
import com.dornefen.ptt.PttpSipRegisteredEvent;
import com.dornefen.ptt.PttpSipRegisteringEvent;
import com.dornefen.ptt.PttpSipRegistrationFailedEvent;
import com.dornefen.ptt.PttpSipService;
import com.dornefen.ptt.PttpSipUnregisteredEvent;
import com.dornefen.ptt.PttpTalkburstDeniedEvent;
import com.dornefen.ptt.PttpTalkburstGrantedEvent;
import com.dornefen.ptt.PttpTalkburstIdleEvent;
import com.dornefen.ptt.PttpTalkburstRevokedEvent;
import com.dornefen.ptt.PttpTalkburstTakenEvent;
import com.dornefen.ptt.PttpUploadFileEvent;
import com.dornefen.ptt.PttpXdmcSynchronizeEvent;
import com.tigoptt.ptt.R;

import org.greenrobot.eventbus.EventBus;

import java.util.HashMap;
import java.util.Map;

import app.attachment.FileLogger;
import app.attachment.IssueReporter;
import app.call.IncomingCallNotifier;
import app.elvelia.InstallationNotifier;
import app.mdm.BatteryEventTask;
import app.mdm.EventInsertTask;
import app.mdm.MdmController;

/**
 * The app's consumer of the native events (PttEventForwarder hands them over on the main thread):
 * turns each into the local broadcasts the screens listen to, the status and incoming-call
 * notifications, message notifications, call-log rows, MDM acknowledgements and report upload
 * progress.
 */
public class PttpEventDispatcher extends PttpEventVisitor {
    /**
     * Action and extra names of the local broadcasts sent here. The XDM action carries
     * PttpLib.EXTRA_SERVICE_STATE, and the countdown-on action carries
     * EXTRA_RECONN_COUNTER_PROGRESS.
     */
    public static final String ACTION_XDM_SERVICE_STATE_CHANGED = "com.dornefen.ptt.intent.action.XDM_SERVICE_STATE_CHANGED";
    public static final String ACTION_REFRESH_CALL_IDLE = "com.dornefen.ptt.intent.action.ACTION_REFRESH_CALL_IDLE";
    public static final String ACTION_RECONNECT_COUNTDOWN_ON = "com.dornefen.ptt.intent.action.RECONNECT_COUNTDOWN_ON";
    public static final String ACTION_RECONNECT_COUNTDOWN_OFF = "com.dornefen.ptt.intent.action.RECONNECT_COUNTDOWN_OFF";
    public static final String EXTRA_RECONN_COUNTER_PROGRESS = "com.dornefen.ptt.intent.extra.RECONN_COUNTER_PROGRESS";
    public static final String EXTRA_CONTACTS_ERROR_RESULT = "com.dornefen.ptt.intent.extra.CONTACTS_ERROR_RESULT";

    /** Call-log events as the log list reads them. */
    public static final int LOG_OUTGOING = 0, LOG_RECEIVED = 1, LOG_MISSED = 2;

    /**
     * Every handler takes its context, broadcaster, reconnect timer, notifications and services
     * from this object.
     */
    public final PttpLib lib;
    /** Calls seen since they began, by call id, until they end and are logged. */
    public final Map<String, CallRecord> calls = new HashMap<>();

    /**
     * Holds what logging needs once the call ends: the direction, the start time taken when the
     * record is created, and established, which stays 0 until the call connects. A value of 0
     * therefore means the call was never connected.
     */
    public static final class CallRecord {
        public final boolean outgoing;
        public final long date = System.currentTimeMillis();
        public long established;

        CallRecord(boolean outgoing) {
            this.outgoing = outgoing;
        }
    }

    public PttpEventDispatcher(PttpLib lib) {
        super();
        this.lib = lib;
    }

    private Context context() {
        return lib.context;
    }

    private void broadcast(Intent intent) {
        lib.sendLocalBroadcast(intent);
    }

    /**
     * The intent action is the native library's string for the event id, so receivers filter on
     * that string.
     */
    private void broadcastEvent(int id) {
        broadcast(new Intent(PttpModuleJNI.pttp_event_to_str(id)));
    }

    // ---------------------------------------------------------------- SIP and XDM

    private void sipStateChanged() {
        PttpSipService sip = lib.getSipService();
        // With no SIP service the state reported is 0.
        int state = sip == null ? 0 : PttpModuleJNI.PttpSipService_getState(sip.swigCPtr, sip);
        PttpLib.broadcastSipServiceState(lib, state);
        lib.sendUiUpdate();
    }

    @Override
    public void visitPttpSipRegisteringEvent(PttpSipRegisteringEvent event) {
        // Cancelling before starting makes each registering event begin the countdown afresh.
        lib.getReconnectTimer().cancel();
        lib.getReconnectTimer().start();
        lib.notifyEvent(3);
        sipStateChanged();
    }

    @Override
    public void visitPttpSipRegisteredEvent(PttpSipRegisteredEvent event) {
        lib.getReconnectTimer().cancel();
        broadcast(new Intent(ACTION_RECONNECT_COUNTDOWN_OFF));
        // While a call is live the status notification shows that call. With no live call, event 4
        // is notified, the same as after the last call ends.
        PttpCall active = lib.getActiveCall();
        if (active != null && !active.isNull()) {
            lib.updateStatusNotification(5, active);
        } else {
            lib.notifyEvent(4);
        }
        // Location starts only once registration has succeeded.
        lib.startLocation();
        sipStateChanged();
    }

    @Override
    public void visitPttpSipRegistrationFailedEvent(PttpSipRegistrationFailedEvent event) {
        lib.getReconnectTimer().cancel();
        lib.notifyEvent(2);
        sipStateChanged();
    }

    /** After the reconnect timer gave up on a stuck connection (destroyed), the link is made again. */
    @Override
    public void visitPttpSipUnregisteredEvent(PttpSipUnregisteredEvent event) {
        lib.getReconnectTimer().cancel();
        // destroyed is cleared before connect, so one unregistration causes one reconnection and
        // the next unregistration does not trigger another.
        if (lib.destroyed) {
            lib.destroyed = false;
            lib.connect();
        }
        lib.notifyEvent(2);
        sipStateChanged();
    }

    @Override
    public void visitPttpReconnectTimerTickEvent(PttpReconnectTimerTickEvent event) {
        broadcast(new Intent(ACTION_RECONNECT_COUNTDOWN_ON).putExtra(EXTRA_RECONN_COUNTER_PROGRESS, event.getProgress()));
    }

    @Override
    public void visitPttpReconnectTimerDoneEvent(PttpReconnectTimerDoneEvent event) {
        broadcast(new Intent(ACTION_RECONNECT_COUNTDOWN_OFF));
    }

    @Override
    public void visitPttpXdmcSynchronizeEvent(PttpXdmcSynchronizeEvent event) {
        broadcast(new Intent(ACTION_XDM_SERVICE_STATE_CHANGED).putExtra(PttpLib.EXTRA_SERVICE_STATE, event.getState()));
    }

    // ---------------------------------------------------------------- contacts and presence

    @Override
    public void visitPttpContactsChangedEvent(PttpContactsChangedEvent event) {
        broadcastEvent(32);
    }

    @Override
    public void visitPttpContactsErrorEvent(PttpContactsErrorEvent event) {
        broadcast(new Intent(PttpModuleJNI.pttp_event_to_str(33)).putExtra(EXTRA_CONTACTS_ERROR_RESULT, event.getResult()));
    }

    @Override
    public void visitPttpPocUpdatePresenceEvent(PttpPocUpdatePresenceEvent event) {
        broadcastEvent(18);
    }

    @Override
    public void visitPttpPocPresenceSubscriptionStatusEvent(PttpPocPresenceSubscriptionStatusEvent event) {
        broadcastEvent(19);
    }

    // ---------------------------------------------------------------- calls

    private PttpCall call(PttpEvent event) {
        PttpCall call = event.getCall();
        // A null or native-null call is returned unchanged but not broadcast, so callers that need
        // a call must test for null themselves.
        if (call != null && !call.isNull()) {
            PttpLib.broadcastCallState(lib, call);
        }
        return call;
    }

    @Override
    public void visitPttpCallOutgoingEvent(PttpCallOutgoingEvent event) {
        PttpCall call = call(event);
        // Marked outgoing, so the call is logged as LOG_OUTGOING whether or not it ever connected.
        if (call != null) calls.put(call.getId(), new CallRecord(true));
    }

    @Override
    public void visitPttpCallIncomingEvent(PttpCallIncomingEvent event) {
        PttpCall call = call(event);
        if (call == null) return;
        // Marked incoming. If no established event stamps this record, the call is logged as
        // missed.
        calls.put(call.getId(), new CallRecord(false));
        new IncomingCallNotifier(context(), call).showNotification();
    }

    @Override
    public void visitPttpCallEstablishedEvent(PttpCallEstablishedEvent event) {
        PttpCall call = call(event);
        if (call == null) return;
        CallRecord record = calls.get(call.getId());
        // Only the first established event sets the time, so the duration runs from the first
        // connection even if the event repeats. A call with no record is not stamped.
        if (record != null && record.established == 0) record.established = System.currentTimeMillis();
        // The call was answered, so its ringing notification comes down.
        clearIncomingCall(call);
        lib.updateStatusNotification(5, call);
    }

    /** Takes down the incoming-call notification of a call that was answered or ended. */
    private void clearIncomingCall(PttpCall call) {
        // Acts only for calls that still have an incoming notification, so outgoing calls and
        // calls already cleared are left alone.
        if (IncomingCallNotifier.Companion.getActiveCallIds().containsKey(call.getId())) {
            new IncomingCallNotifier(context(), call).handleAction(IncomingCallNotifier.CallAction.ENDED, lib.getAudioControl());
        }
    }

    @Override
    public void visitPttpActiveCallEvent(PttpActiveCallEvent event) {
        PttpCall call = call(event);
        if (call != null) lib.updateStatusNotification(5, call);
    }

    @Override
    public void visitPttpCallUserStatusEvent(PttpCallUserStatusEvent event) {
        call(event);
    }

    @Override
    public void visitPttpCallUrgencyChangeEvent(PttpCallUrgencyChangeEvent event) {
        call(event);
        // The urgency event is also posted unchanged on the default EventBus for its subscribers.
        EventBus.getDefault().post(event);
    }

    @Override
    public void visitPttpCallEndedEvent(PttpCallEndedEvent event) {
        PttpCall call = call(event);
        if (call == null) return;
        clearIncomingCall(call);
        // remove both fetches and drops the record. A second ended event for the same id then
        // finds null, and logCall writes nothing.
        logCall(call, calls.remove(call.getId()));
        // Busy state 1 is also what the idle talkburst event sets.
        PttpLib.updateBusyState(lib, 1);
        PttpCall active = lib.getActiveCall();
        if (active == null || active.isNull()) {
            lib.notifyEvent(4);
        } else {
            lib.updateStatusNotification(5, active);
        }
    }

    @Override
    public void visitPttpRefreshIdleCallEvent(PttpRefreshIdleCallEvent event) {
        broadcast(new Intent(ACTION_REFRESH_CALL_IDLE));
    }

    /** One ptt_log row per ended call: outgoing, received (answered) or missed. */
    public void logCall(PttpCall call, CallRecord record) {
        LogDatabaseHelper helper = lib.getCallTracker();
        // Nothing is written when there is no call tracker or no record for this call id.
        if (helper == null || record == null) return;
        ContentValues values = new ContentValues();
        // Outgoing takes precedence; otherwise an established stamp means received and none means
        // missed. Example: an incoming record with established 0 gives EVENT 2.
        values.put("EVENT", record.outgoing ? LOG_OUTGOING : record.established != 0 ? LOG_RECEIVED : LOG_MISSED);
        values.put("DATE", record.date);
        // A call without a peer contact stores an empty URI.
        values.put("URI", call.getPeerContact() == null ? "" : call.getPeerContact().getUri());
        values.put("NAME", call.getUiName());
        values.put("CALL_TYPE", call.getType());
        // Example: established at 10000 ms and logged at 25000 ms gives DURATION 15000. A call
        // that never connected gives 0.
        values.put("DURATION", record.established == 0 ? 0 : System.currentTimeMillis() - record.established);
        // Locks the helper so this insert does not overlap other code that synchronizes on the
        // same helper.
        synchronized (helper) {
            try {
                SQLiteDatabase db = helper.getWritableDatabase();
                db.insert("ptt_log", null, values);
            } catch (Exception e) {
                // A failed insert is only logged; the row is lost and not retried.
                FileLogger.log(6, "LogDatabase", "insert:e: ", e);
            }
        }
    }

    // ---------------------------------------------------------------- floor

    @Override
    public void visitPttpTalkburstGrantedEvent(PttpTalkburstGrantedEvent event) {
        PttpCall call = call(event);
        // Busy state 3 is set both when the floor is granted and when it is taken; idle returns it
        // to 1.
        PttpLib.updateBusyState(lib, 3);
        lib.updateStatusNotification(8, call);
    }

    @Override
    public void visitPttpTalkburstTakenEvent(PttpTalkburstTakenEvent event) {
        PttpCall call = call(event);
        PttpLib.updateBusyState(lib, 3);
        lib.updateStatusNotification(7, call);
    }

    @Override
    public void visitPttpTalkburstIdleEvent(PttpTalkburstIdleEvent event) {
        PttpCall call = call(event);
        PttpLib.updateBusyState(lib, 1);
        lib.updateStatusNotification(5, call);
    }

    /**
     * Denied and revoked change only the status notification and leave the busy state unchanged.
     */
    @Override
    public void visitPttpTalkburstDeniedEvent(PttpTalkburstDeniedEvent event) {
        lib.updateStatusNotification(9, call(event));
    }

    @Override
    public void visitPttpTalkburstRevokedEvent(PttpTalkburstRevokedEvent event) {
        lib.updateStatusNotification(10, call(event));
    }

    // ---------------------------------------------------------------- messages

    private PttpMessage message(PttpEvent event) {
        PttpMessage message = event.getMessage();
        // Every message event broadcasts the message state; only a received message gets further
        // handling.
        if (message != null) lib.broadcastMessageState(message);
        return message;
    }

    @Override
    public void visitPttpMessagePendingEvent(PttpMessagePendingEvent event) {
        message(event);
    }

    @Override
    public void visitPttpMessageSentEvent(PttpMessageSentEvent event) {
        message(event);
    }

    @Override
    public void visitPttpMessageErrorEvent(PttpMessageErrorEvent event) {
        message(event);
    }

    @Override
    public void visitPttpMessageUpdatedEvent(PttpMessageUpdatedEvent event) {
        message(event);
    }

    @Override
    public void visitPttpMessageReceivedEvent(PttpMessageReceivedEvent event) {
        PttpMessage message = message(event);
        // Only incoming messages are passed on, and only when a status notifier exists; the
        // notifier visits the message as a visitor.
        if (message != null && !message.isOutgoing() && lib.getStatusNotifier() != null) {
            message.accept(lib.getStatusNotifier());
        }
    }

    // ---------------------------------------------------------------- MDM, upload, OTA

    /** The server's answer to a historic MDM event: accepted rows are deleted, others sent again. */
    @Override
    public void visitPttpGuaranteedHistoricEvent(PttpGuaranteedHistoricEvent event) {
        MdmController controller = lib.mdmController;
        int type = event.getType();
        // Narrowing the long socket id to int keeps only its low 32 bits.
        int id = (int) event.getSocketId();
        // An accepted event runs EventInsertTask with the type and id; any other runs
        // BatteryEventTask with the type and 0. Either task runs on its own new thread, not on the
        // calling thread.
        Runnable task = event.isAccepted() ? new EventInsertTask(controller, type, id) : new BatteryEventTask(type, controller, 0);
        new Thread(task, "MDM ack").start();
    }

    /** Report upload: each finished file moves the progress on and starts the next queued one. */
    @Override
    public void visitPttpUploadFileEvent(PttpUploadFileEvent event) {
        IssueReporter tracker = lib.getProgressTracker();
        // Results go to the explicit listener when one is set, otherwise to the callback.
        IssueReporter.ReportListener listener = tracker.listener != null ? tracker.listener : tracker.callback;
        // Only finished uploads are handled; events for uploads still in progress return here.
        if (!event.isDone()) return;
        // One failed file aborts the whole report. The sending flag goes off, both queues are
        // emptied so nothing more is uploaded, and a false result is reported.
        if (!event.isOk()) {
            FileLogger.error(tracker.logTag, "upload of " + event.getPath() + " failed");
            tracker.sending = false;
            tracker.attachments.clear();
            tracker.logFiles.clear();
            listener.onResult(false);
            return;
        }
        tracker.lastStatus += 1;
        // lastStatus counts the finished files and attempts is the total. Example: 2 of 5 done
        // gives 2*100/5 = 40 with integer division. Zero attempts reports 100 instead of dividing
        // by zero.
        tracker.progress = tracker.attempts > 0 ? tracker.lastStatus * 100 / tracker.attempts : 100;
        listener.onProgress(tracker.progress);
        PttpIm im = lib.getIm();
        // attachments and logFiles are taken in pairs from the front. When either list is empty or
        // there is no IM service, the report counts as sent.
        if (!tracker.attachments.isEmpty() && !tracker.logFiles.isEmpty() && im != null) {
            im.uploadFile(tracker.attachments.remove(0), tracker.logFiles.remove(0));
        } else {
            tracker.sending = false;
            listener.onResult(true);
        }
    }

    /** An update is available (no file yet) or was downloaded (file name). */
    @Override
    public void visitPttpOtaUpdateReceivedEvent(PttpOtaUpdateReceivedEvent event) {
        String file = event.getFilename();
        InstallationNotifier notifier = new InstallationNotifier(context());
        // A null or empty file name means an update only exists, so the user is offered the
        // download.
        if (file == null || file.isEmpty()) {
            notifier.showInstallNotification(context().getString(R.string.Ota_UpdateAvailable_Title),
                    context().getString(R.string.Ota_UpdateAvailable_Text), InstallationNotifier.InstallState.DOWNLOAD, "");
        } else if (lib.getDevice().isAutoInstall()) {
            lib.installApk(file);
        } else {
            notifier.cancelNotification(InstallationNotifier.InstallState.DOWNLOADING);
            notifier.showInstallNotification(context().getString(R.string.Ota_UpdateDownloaded_Title),
                    context().getString(R.string.Ota_UpdateDownloaded_Text), InstallationNotifier.InstallState.INSTALL, file);
        }
    }
}
