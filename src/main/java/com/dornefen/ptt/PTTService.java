/*
 * Runs the push-to-talk session as a long-lived Android service. onCreate starts the PttpLib
 * instance, a Bluetooth repository for the PTT accessory on API 18 and higher, call-state
 * monitoring, a wake lock, timers and a media-button session, and onDestroy releases them again.
 * Button, channel knob, SOS, replay and shutdown broadcasts arrive as EventBus events and become
 * floor requests, floor releases, channel switches or presence changes. The floorHeld flag is the
 * state shared by requestFloor, releaseFloor and the button and app-status handlers. The static
 * instance and engine fields let other code reach the running service and repository, and
 * Bluetooth state changes come back through postStateEvent, which posts them and adjusts scanning
 * and auto-connect.
 */
package com.dornefen.ptt;

import android.content.Context;
import android.content.Intent;
import android.os.Binder;
import android.os.Build;
import android.os.IBinder;
import android.os.PowerManager;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;

import com.tigoptt.ptt.R;

import java.util.List;

import app.attachment.BackgroundMediaButton;
import app.attachment.FileLogger;
import app.attachment.TelephonyHelper;
import app.bluetooth.BtRepository;
import app.bluetooth.ConnectionState;
import app.bluetooth.PttState;
import app.bluetooth.ScoAudioReceiver;
import app.click.AudioRoute;
import app.click.DefaultListener;
import app.click.Hilt_PTTService;
import app.click.PttServiceHolder;
import app.led.LedNotifier;
import app.led.PttpAutoUpdateController;
import app.led.UpdateController;
import app.call.ForegroundNotification;
import app.poc.PocBridge;
import app.status.AppStatus;
import app.timer.PttpTimers;
import app.toast.ToastHelper;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class PTTService extends Hilt_PTTService implements PttState.Callback, BtRepository.StateListener, ScoAudioReceiver.ScoListener {
    /**
     * Set in the constructor and again in onCreate, and cleared near the end of onDestroy; null
     * while no service object exists.
     */
    public static PTTService instance;
    public static volatile BtRepository engine; // Bluetooth repository; only created on API 18 and higher

    /**
     * Binder class for this service.
     */
    public class ServiceBinder extends Binder {
        public PTTService getService() {
            return PTTService.this;
        }
    }

    public PowerManager.WakeLock wakeLock;

    /**
     * Returned by onBind, so bound clients can call getService and use this service instance
     * directly.
     */
    public final IBinder binder = new ServiceBinder();

    /**
     * Set to true only by a successful requestFloor; releaseFloor clears it on success or when SIP
     * is not connected, and the toggle and app-status handlers read it to decide whether the floor
     * is still taken.
     */
    public boolean floorHeld = false;

    /**
     * Read in onCreate to pick the knob step and to decide on launching the activity, and
     * dismissed in onDestroy.
     */
    public UpdateController mode;

    public final PttpTimers timers = new PttpTimers();

    public TelephonyHelper phoneStateMonitor;

    /**
     * Both constructor arguments are this service; its headset receiver and media session are set
     * up at the end of onCreate and released at the end of onDestroy.
     */
    public final BackgroundMediaButton keepAlive = new BackgroundMediaButton(this, this);

    /**
     * Last state stored by postStateEvent; SCAN_TIMEOUT is never stored, so after a scan timeout
     * this still holds the state from before it.
     */
    public ConnectionState connectionState = ConnectionState.DISCONNECTED;

    /**
     * Last knob frequency seen; because it starts at 0, the first knob event with a frequency of 0
     * or more moves forward.
     */
    public int lastKnobValue = 0;
    /**
     * Mode passed to nextChannel and previousChannel by the knob handlers. With 1 each event moves
     * one channel without wrapping; with 4 both directions end in nextChannel(2), so every knob
     * event moves forward with wrap-around.
     */
    public int knobStep = 1;

    /**
     * Copies the telephony call state into the library's call-state handler: idle sets 1, off-hook
     * and ringing both set 3, and any other state changes nothing. Registered in onCreate and
     * removed in onDestroy.
     */
    public final PhoneStateListener phoneStateListener = new PhoneStateListener() {
        @Override
        public void onCallStateChanged(int state, String incomingNumber) {
            PttpLib lib = PttpLib.Companion.getInstance(PTTService.this.getApplicationContext());
            switch (state) {
                case TelephonyManager.CALL_STATE_IDLE:
                    lib.callStateHandler.setCallState(1);
                    break;
                case TelephonyManager.CALL_STATE_OFFHOOK:
                case TelephonyManager.CALL_STATE_RINGING:
                    lib.callStateHandler.setCallState(3);
                    break;
            }
        }
    };

    @Override
    public void updateStatus(ScoAudioReceiver.ScoState state) {
        PttpLib lib = PttpLib.Companion.getInstance(getApplicationContext());

        // dispatch on the ScoState ordinal
        switch (state.ordinal()) {
            // This mapping depends on the ScoState declaration order: ordinals 1 and 2 set audio
            // route 3, and ordinal 0 sets route 1. Every state is still posted below, including
            // unmatched ones.
            case 1:
            case 2:
                lib.getAudioControl().setAudioMode(3);
                break;
            case 0:
                lib.getAudioControl().setAudioMode(1);
                break;
        }

        EventBus.getDefault().post(state);
    }

    public PTTService() {
        FileLogger.debug("PTTService", "service singleton set");
        // The singleton is published as soon as the object is constructed, before onCreate runs.
        instance = this;
    }

    /**
     * Resets the repository and starts scanning with auto-connect enabled.
     */
    public void startEngine() {
        // The volatile field is read once, so the null check and the calls below use the same
        // repository even if engine is reassigned meanwhile. Below API 18, or before onCreate
        // creates the repository, this does nothing.
        final BtRepository repository = engine;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2 && repository != null) {
            repository.resetFailCount();
            repository.startScanWith(DefaultListener.INSTANCE);
            repository.setAutoConnect(true);
        }
    }

    /**
     * Disables auto-connect, disconnects the PTT device and stops scanning.<br>
     * Posts {@link ConnectionState#DISCONNECTED} unless the repository is still busy.
     */
    public void stopEngine() {
        final BtRepository repository = engine;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2 && repository != null) {
            repository.setAutoConnect(false);
            repository.disconnect();
            repository.stopScanning();
            // releaseFloor can leave floorHeld true when SIP is connected but the release fails.
            releaseFloor();
            // Sets the same audio mode 3 that updateStatus sets for ScoState ordinals 1 and 2.
            PttpLib.Companion.getInstance(getApplicationContext()).getAudioControl().setAudioMode(3);

            if (!repository.isBusy()) {
                postDisconnected();
            }
        }
    }

    public boolean isFloorHeld() {
        return floorHeld;
    }

    /**
     * Falls back to ScoState.DISCONNECTED when there is no repository or the API level is below
     * 18.
     */
    public ScoAudioReceiver.ScoState getPttStatus() {
        ScoAudioReceiver.ScoState status = ScoAudioReceiver.ScoState.DISCONNECTED;
        final BtRepository repository = engine;

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2 && repository != null) {
            status = repository.getAudioState();
        }

        return status;
    }

    /**
     * Falls back to ConnectionState.DISCONNECTED when there is no repository or the API level is
     * below 18.
     */
    public ConnectionState getConnectionState() {
        ConnectionState state = ConnectionState.DISCONNECTED;
        final BtRepository repository = engine;

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2 && repository != null) {
            state = repository.getState();
        }

        return state;
    }

    /**
     * Returns the repository's busy flag, the same flag stopEngine checks before posting
     * DISCONNECTED; false when there is no repository.
     */
    public boolean isFloorGranted() {
        boolean granted = false;
        final BtRepository repository = engine;

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2 && repository != null) {
            granted = repository.isBusy();
        }

        return granted;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    @Override
    public void onCreate() {
        super.onCreate();

        final PttpLib pttp = PttpLib.Companion.getInstance(getApplicationContext());
        // The permission check runs again on every onStartCommand.
        ForegroundNotification.checkPermissions(this);

        instance = this;

        pttp.initialize();
        // Registers this service on the application-wide DornefenPushToTalk instance; onDestroy
        // sets the field back to null.
        DornefenPushToTalk.instance.pttService = this;

        phoneStateMonitor.listen(phoneStateListener, PhoneStateListener.LISTEN_CALL_STATE);

        final PowerManager pm = (PowerManager) getSystemService(Context.POWER_SERVICE);
        if (pm != null) {
            // A partial wake lock keeps the CPU running while the screen is off; it is acquired
            // without a timeout and held until onDestroy releases it.
            this.wakeLock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "PTTService:Timers");
            this.wakeLock.acquire();
        }

        // Worked example: when mode is a LedNotifier, knobStep becomes 4, so each knob event calls
        // nextChannel(4) or previousChannel(4), and both of these end in nextChannel(2).
        if ((mode instanceof PttpAutoUpdateController) || (mode instanceof LedNotifier)) {
            knobStep = 4;
        }

        if ("M8_LTE".equals(Build.MODEL)) {
            Intent intent = new Intent();
            intent.setAction("com.dfl.f034.keyServicec.close");
            sendBroadcast(intent);
        }

        // Start listening for events
        EventBus.getDefault().register(this);

        // Start listening for App events
        AppStatus.init(this);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
            // This service fills all four constructor arguments. The read loop is started before
            // startEngine resets the fail count and begins scanning with auto-connect.
            engine = new BtRepository(this, this, this, this);
            engine.startReadLoop();
            startEngine();
        }

        // The activity is launched when any of the three conditions holds; FLAG_ACTIVITY_NEW_TASK
        // is required because a service is not an activity context.
        if (mode.isAutoInstall() || PocBridge.isSupportedDevice(this) || pttp.isBringToForegroundEnabled()) {
            // bring the activity to the foreground
            FileLogger.debug("PTTService", "set foreground...");

            final Intent newIntent = new Intent(getBaseContext(), PTTActivity.class);
            newIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            getApplication().startActivity(newIntent);
        }

        if (PocBridge.isSupportedDevice(this)) {
            PocBridge.init(this);
        }

        // Timers and the media-button session start last, after the library and the repository are
        // running.
        timers.start();
        keepAlive.registerHeadsetReceiver();
        keepAlive.configureMediaSession(false);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        ForegroundNotification.checkPermissions(this);

        // Called for its effect of creating the library instance if none exists; START_STICKY asks
        // the system to recreate the service after it is killed.
        PttpLib.Companion.getInstance(getApplicationContext());

        return START_STICKY;
    }

    @Override
    public void onDestroy() {
        FileLogger.debug("PTTService", "Destroying pttp service (pttp_deinit())\n");
        final PttpLib pttp = PttpLib.Companion.getInstance(getApplicationContext());
        // The library is shut down and its instance cleared before the Bluetooth repository is
        // stopped.
        pttp.destroy(true);
        
        pttp.clearInstance();

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
            // engine is only created on API 18 and higher, so the same guard used in onCreate
            // protects these calls.
            engine.stopReadLoop();
            engine.pauseAudio();
            stopEngine();
        }

        DornefenPushToTalk.instance.pttService = null;

        // Stop listening for events
        EventBus.getDefault().unregister(this);

        phoneStateMonitor.listen(phoneStateListener, PhoneStateListener.LISTEN_NONE);
        // The lock is released only while held, because releasing a reference-counted wake lock
        // that is not held throws.
        if (this.wakeLock.isHeld()) {
            this.wakeLock.release();
        }

        stopForeground(true);
        instance = null;

        mode.dismiss();

        if (PocBridge.isSupportedDevice(this)) {
            PocBridge.setIntercomStatus(PocBridge.IntercomStatus.IDLE);
            PocBridge.setMasterPoc(true);
            PocBridge.setMasterPoc(false);
            PocBridge.release();
        }

        keepAlive.unregisterHeadsetReceiver();
        keepAlive.releaseMediaSession();
    }

    /**
     * Registers a state change of the Bluetooth repository.
     *
     * @param service the running service
     * @param event   new state
     */
    public static void postStateEvent(final PTTService service, final ConnectionState event) {
        // Only the post is skipped here: the assignment below still stores DISCONNECTED. Trace:
        // with NO_RESPONSE stored, a first DISCONNECTED is not posted but is stored, and a second
        // DISCONNECTED is then posted normally.
        if (service.connectionState == ConnectionState.NO_RESPONSE && event == ConnectionState.DISCONNECTED) {
            // do not overwrite a NO_RESPONSE with DISCONNECTED
        } else if (event == ConnectionState.SCAN_TIMEOUT) {
            if (service.connectionState == ConnectionState.RETRY_FAILED && (event == ConnectionState.DISCONNECTED || event == ConnectionState.DISCONNECTING)) {
                EventBus.getDefault().post(service.connectionState);
            } else {
                EventBus.getDefault().post(event);
            }
        } else {
            EventBus.getDefault().post(event);
        }

        // SCAN_TIMEOUT is posted but never stored in connectionState.
        if (event != ConnectionState.SCAN_TIMEOUT) {
            service.connectionState = event;
        }

        // Read once from the volatile field. Without a repository the event is still posted and
        // stored, but scanning, auto-connect and audio are left unchanged.
        final BtRepository engine1 = engine;

        final PttpLib pttp = PttpLib.Companion.getInstance(service.getApplicationContext());
        if (engine1 != null) {
            // dispatch on the ConnectionState ordinal
            switch (event.ordinal()) {
                case 6:
                    engine1.setClassicAutoConnect(true);
                    engine1.setAutoConnect(true);
                    engine1.cancelScanTimeout();

                    pttp.getAudioControl().setEnabled(true);
                    break;
                case 8:
                    service.stopEngine();
                    break;
                case 4:
                    engine1.setClassicAutoConnect(false);
                    engine1.setAutoConnect(false);
                    engine1.disconnect();
                    engine1.startScan();
                    service.releaseFloor();

                    pttp.getAudioControl().setEnabled(false);
                    // and continue down "case" to...
                case 7:
                    engine1.stopScanning();
                    break;
            }
        }
    }

    /**
     * Posts the state without changing connectionState, unlike postStateEvent.
     */
    public static void postDisconnected() {
        EventBus.getDefault().post(ConnectionState.DISCONNECTED);
    }

    public void requestFloor() {
        final PttpLib pttp = PttpLib.Companion.getInstance(getApplicationContext());
        // Returns silently when SIP is not connected, with no toast or log.
        if (!pttp.isSipConnected()) {
            return;
        }
        // Audio is prepared before the readiness check, so a microphone failure shows up in
        // isReady and produces the error toast.
        pttp.getAudioControl().prepare();
        // show a warning if we could not request the floor because microphone does not work
        if (!pttp.isReady()) {
            ToastHelper.show(getApplicationContext(), R.string.MicrophoneErrorMessage);
            return;
        }
        // floorHeld is only set here. On failure it keeps its previous value and only a warning is
        // logged, with the active call id or an empty string when there is no active call.
        if (pttp.checkSipAvailable()) {
            floorHeld = true;
        } else {
            PttpCall activeCall = pttp.getActiveCall();
            FileLogger.warn("PTTService", "Failed to request floor: active-call=" + (activeCall != null ? activeCall.getId() : ""));
        }
    }

    public void releaseFloor() {
        final PttpLib pttp = PttpLib.Companion.getInstance(getApplicationContext());
        // floorHeld stays true on failure while SIP is connected, so a later app-status event tries
        // the release again. Without SIP no floor is held, so it is cleared.
        if (pttp.checkSipStatus()) {
            floorHeld = false;
            pttp.onPttPressed();
        } else {
            if (!pttp.isSipConnected()) floorHeld = false;
            PttpCall activeCall = pttp.getActiveCall();
            FileLogger.warn("PTTService", "Failed to release floor: active-call=" + (activeCall != null ? activeCall.getId() : ""));
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onPttButtonCtrlEventDown(PttButtonController.ControllerWrapper event) {
        // ControllerWrapper events come from PttButtonReceiverDown. In single-press mode the
        // controller handles the press and gets two holders of this service; in hold mode the
        // press requests the floor directly.
        final PttButtonController source = event.getController();
        if (source.isSinglePressMode()) {
            source.handlePress(new PttServiceHolder(this), new PttServiceHolder(this));
        } else {
            requestFloor();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onPttButtonCtrlEventUp(PttButtonController.ControllerRef event) {
        // ControllerRef events come from PttButtonReceiverUp. In single-press mode the release is
        // ignored, so only hold mode releases the floor here.
        final PttButtonController source = event.getController();
        if (!source.isSinglePressMode()) {
            releaseFloor();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onPttButtonCtrlEventToggle(PttButtonController.ButtonState event) {
        throw null;
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onPttButtonCtrlEventToggleIntent(PttButtonController.ControllerHolder event) {
        // ControllerHolder events come from PttButtonReceiver. When consumeButtonEvent returns
        // true the server is offline, and the button has already been switched off.
        final PttButtonController keyCode = event.getController();
        if (!consumeButtonEvent(keyCode)) {
            keyCode.toggle(); // toggle PTT for this code
            // The button state is flipped before handleRelease runs, so handleRelease sees the new
            // state.
            keyCode.handleRelease(new PttServiceHolder(this), new PttServiceHolder(this));
            if (keyCode.isOn() && !floorHeld) {
                // the floor was not taken, so switch the button off again
                keyCode.toggle();
            }
        }
    }

    /**
     * @param source button event to check
     * @return true if the server is not connected; the button is then switched off and nothing else is done
     */
    public final boolean consumeButtonEvent(final PttButtonController source) {
        final PttpLib pttp = PttpLib.Companion.getInstance(getApplicationContext());

        if (!pttp.isServerConnected()) {
            if (source.isOn()) {
                source.toggle(); // toggle PTT for this code
            }
            return true;
        }
        return false;
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onPttChannelKnobEvent(PttChannelKnobReceiver.ChannelKnobEvent event) {
        // Equal values count as forward. With lastKnobValue 5, a frequency of 5 or 7 calls
        // nextChannel and 3 calls previousChannel; the new frequency is then kept for the next
        // comparison.
        if (event.frequency >= lastKnobValue) {
            nextChannel(knobStep);
        } else {
            previousChannel(knobStep);
        }

        lastKnobValue = event.frequency;
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onPttChannelKnobEventDown(PttChannelKnobReceiverDown.ChannelDownEvent event) {
        // Down events use nextChannel and up events use previousChannel, both with knobStep as the
        // mode.
        nextChannel(knobStep);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onPttChannelKnobEventUp(PttChannelKnobReceiverUp.ChannelUpEvent event) {
        previousChannel(knobStep);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onPttLastAudioEvent(PttReplayButtonReceiver.ReplayEvent event) {
        final PttpLib pttp = PttpLib.Companion.getInstance(getApplicationContext());
        final PttpCall activeCall = pttp.getActiveCall();
        // Without an active call the replay request is ignored.
        if (activeCall != null) {
            pttp.getAudioControl().startRecording(activeCall);
        }
    }

    /**
     * POSTING delivers on the posting thread, so disconnect and stopSelf run inside
     * PTTShutdownReceiver's post call before its onReceive continues; stopSelf then leads to
     * onDestroy.
     */
    @Subscribe(threadMode = ThreadMode.POSTING)
    public void onPttShutdownEvent(PTTShutdownReceiver.ShutdownEvent event) {
        PttpLib.Companion.getInstance(getApplicationContext()).disconnect();

        stopSelf();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onPttSosButtonEvent(PttSosButtonReceiver.SosEvent event) {
        final PttpLib pttp = PttpLib.Companion.getInstance(getApplicationContext());
        // Toggles between 4 and 3: 4 becomes 3, and 3 or any other value becomes 4. The
        // notification is refreshed afterwards to show the new status.
        if (pttp.getPresenceStatus() == 4)
            pttp.setPresenceStatus(3);
        else
            pttp.setPresenceStatus(4);

        ForegroundNotification.refreshNotification(this);
    }

    /**
     * Linear search by id for the library's current active call, which is fetched again on each
     * pass. Returns -1 for an empty list, when there is no active call, or when no id matches.
     */
    public final int indexOfActiveCall(final List<PttpCall> calls) {
        final PttpLib pttp = PttpLib.Companion.getInstance(getApplicationContext());

        for (int i = 0; i < calls.size(); i++) {
            final PttpCall activeCall = pttp.getActiveCall();
            if (activeCall != null) {
                if (calls.get(i).getId().equals(activeCall.getId())) {
                    return i;
                }
            }
        }
        return -1;
    }

    /**
     * Switches to the following channel.
     *
     * @param mode 1 stops at the last channel, 2 wraps around, 3 switches backwards (wrapping), 4 switches forwards (wrapping)
     */
    public final void nextChannel(int mode) {
        switch (mode) {
            case 1:
            case 2:
                // Worked example: with three calls and the active one at index 2, the next index
                // is 3, which is past the end, so mode 1 stays on index 2 and mode 2 wraps to
                // index 0. With no active call nothing changes.
                final List<PttpCall> callList = PttpLib.Companion.getInstance(getApplicationContext()).getCalls();
                final int activeCall = indexOfActiveCall(callList);
                if (activeCall == -1) {
                    break;
                }
                int index = (activeCall + 1);
                if (index >= callList.size()) {
                    index = mode == 1 ? callList.size() - 1 : 0;
                }
                PttpCall call = callList.get(index);
                if (call != null) {
                    call.setActive();
                }
                break;
            // Modes 3 and 4 ignore this method's direction and always go to previousChannel(2) and
            // nextChannel(2).
            case 3:
                previousChannel(2);
                break;
            case 4:
                nextChannel(2);
                break;
        }
    }

    /**
     * Switches to the preceding channel.
     *
     * @param mode 1 stops at the first channel, 2 wraps around, 3 switches backwards (wrapping), 4 switches forwards (wrapping)
     */
    public final void previousChannel(int mode) {
        final PttpLib pttp = PttpLib.Companion.getInstance(getApplicationContext());

        switch (mode) {
            case 1:
            case 2:
                final List<PttpCall> callList = pttp.getCalls();
                final int activeCall = indexOfActiveCall(callList);
                if (activeCall == -1) {
                    break;
                }
                // Worked example: with the active call at index 0 the next index is -1, so mode 1
                // stays on index 0 and mode 2 wraps to the last index, which is 2 for three calls.
                int index = (activeCall - 1);
                if (index < 0) {
                    index = mode == 1 ? 0 : callList.size() - 1;
                }
                PttpCall call = callList.get(index);
                if (call != null) {
                    call.setActive();
                }
                break;
            case 3:
                previousChannel(2);
                break;
            case 4:
                nextChannel(2);
                break;
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(NetworkEvents.NetworkEvent event) {
        final PttpLib pttp = PttpLib.Companion.getInstance(getApplicationContext());

        // A network change sets AppStatus state 3 when connected; when disconnected it sets 4 and
        // also restarts location.
        if (event.isConnected()) {
            AppStatus.setState(3);
        } else {
            AppStatus.setState(4);
            pttp.restartLocation();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(LocationReceiver.ProvidersChanged event) {
        final PttpLib pttp = PttpLib.Companion.getInstance(getApplicationContext());
        // Location is restarted on every provider change, whatever the change was.
        pttp.restartLocation();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onAppStatusEvent(AppStatus.AppStatusEvent event) {
        final PttButtonController currentButton = AudioRoute.getController();

        // The floor is released only when the app is in the background, the current button is not
        // switched on, and the floor is held; a button toggled on keeps the floor even in the
        // background.
        boolean shouldReleaseFloor = !event.foreground && !currentButton.isOn() && floorHeld;
        if (!shouldReleaseFloor) {
            return;
        }
        // release the floor while the app is not in the foreground
        releaseFloor();
    }
}
