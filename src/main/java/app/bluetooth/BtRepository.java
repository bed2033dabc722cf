/*
 * Coordinates the PTT accessories and keeps the last link state in a volatile field. Scans get a
 * 30-second timeout that runs on the main looper. Connection failures are counted so that a third
 * failure in a row becomes RETRY_FAILED. The BtStateListener callbacks from BtManager and
 * BtClassicManager each translate into one ConnectionState posted to the service. The classic
 * headset link runs on its own HandlerThread. The SCO audio receiver is created and dropped by
 * startReadLoop and stopReadLoop.
 */
package app.bluetooth;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;

import com.dornefen.ptt.PTTService;

import app.attachment.FileLogger;

/**
 * The PTT accessories of the service: a BLE button (BtManager), a classic SPP headset
 * (BtClassicManager) and the headset's SCO audio (ScoAudioReceiver). Each link change is reported
 * to the service as a ConnectionState through PTTService.postStateEvent.
 */
public final class BtRepository implements BtStateListener {
    /** Scan time before SCAN_TIMEOUT is reported. */
    public static final long SCAN_TIMEOUT_MILLIS = 30000L;
    /** Failed connections in a row before RETRY_FAILED is reported. */
    public static final int MAX_FAILS = 3;

    /**
     * Receives the state events; PTTService implements it and reacts in postStateEvent.
     */
    public interface StateListener {
    }

    public final String tag = "BtRepository";
    public final Context context;
    public final StateListener listener;
    public final PttState client;
    public final BtManager manager;
    public final BtClassicManager classicManager;
    public final ScoAudioReceiver.ScoListener scoListener;
    public ScoAudioReceiver scoReceiver;
    /**
     * Bound to the main looper, so the timeout runnable always runs on the main thread, whichever
     * thread started the scan.
     */
    public final Handler handler = new Handler(Looper.getMainLooper());
    public boolean autoConnect = false;
    public boolean classicAutoConnect = false;
    public volatile boolean scanning = false;
    public int failCount = 0;
    public volatile ConnectionState state = ConnectionState.DISCONNECTED;

    /**
     * When it fires, the scan is stopped before SCAN_TIMEOUT is posted, so the service never sees
     * a timeout while the scan is still running.
     */
    public final Runnable scanTimeout = new Runnable() {
        @Override
        public void run() {
            FileLogger.info(tag, "scan timeout");
            stopScanning();
            post(ConnectionState.SCAN_TIMEOUT);
        }
    };

    public BtRepository(Context context, PttState.Callback callback, StateListener listener, ScoAudioReceiver.ScoListener scoListener) {
        this.context = context;
        this.listener = listener;
        this.scoListener = scoListener;
        // This PttState is shared with BtManager. setAutoConnect later writes into it directly.
        this.client = new PttState(callback, false, 0);
        this.classicManager = new BtClassicManager(this, callback);
        this.manager = new BtManager(context, this, client, classicManager);
    }

    public final void post(ConnectionState newState) {
        // SCAN_TIMEOUT is only an event and is never stored. As a result, getState and isBusy keep
        // reporting the last real link state.
        if (newState != ConnectionState.SCAN_TIMEOUT) {
            state = newState;
        }
        // Events are delivered only when the listener is a PTTService; any other listener gets
        // nothing.
        if (listener instanceof PTTService) {
            PTTService.postStateEvent((PTTService) listener, newState);
        }
    }

    public final void resetFailCount() {
        failCount = 0;
    }

    public final void startScanWith(BtManager.ScanListener scanListener) {
        startScan(scanListener);
    }

    public final void startScan() {
        startScan(null);
    }

    private void startScan(BtManager.ScanListener scanListener) {
        // With the adapter off, nothing is scanned and no state is posted.
        if (!isAdapterEnabled()) {
            FileLogger.info(tag, "adapter off, no scan");
            return;
        }
        scanning = true;
        manager.startScan(scanListener);
        // The old timeout is removed before a new one is posted. Starting a scan twice therefore
        // restarts the 30-second window instead of adding a second timeout.
        handler.removeCallbacks(scanTimeout);
        handler.postDelayed(scanTimeout, SCAN_TIMEOUT_MILLIS);
    }

    public final void stopScanning() {
        scanning = false;
        cancelScanTimeout();
        manager.stopScan(false);
    }

    public final void cancelScanTimeout() {
        handler.removeCallbacks(scanTimeout);
    }

    public final boolean isScanning() {
        return scanning;
    }

    public final void setAutoConnect(boolean enabled) {
        autoConnect = enabled;
        // Mirrored into the shared PttState so the BLE side sees the same setting.
        client.autoConnect = enabled;
    }

    public final void setClassicAutoConnect(boolean enabled) {
        classicAutoConnect = enabled;
        classicManager.commandsEnabled = enabled;
        // Turning the flag on tries to connect at once. Turning it off does not close an open
        // classic link.
        if (enabled) {
            connectClassic();
        }
    }

    /**
     * Opens the SPP link to the first paired headset the BLE manager's filter accepts, unless a
     * classic link is already up or being set up. ConnectOrSyncTask kind 0 connects and then reads
     * the headset's commands on the manager's own thread.
     */
    @SuppressWarnings("MissingPermission")
    public final void connectClassic() {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        // Returns quietly if there is no adapter, the adapter is off, or the classic manager's
        // state is 1 or 2.
        if (adapter == null || !adapter.isEnabled() || classicManager.state == 1 || classicManager.state == 2) {
            return;
        }
        // Only the first paired device that passes either filter is used; the loop returns right
        // after posting its task.
        for (BluetoothDevice device : adapter.getBondedDevices()) {
            if (manager.matchesDeviceClass(device) || manager.matchesName(device)) {
                classicManager.reading = true;
                classicManager.handlerThread = new HandlerThread("BtClassicManager");
                // The thread must be started before getLooper is called. Each connect attempt
                // creates a new HandlerThread.
                classicManager.handlerThread.start();
                new Handler(classicManager.handlerThread.getLooper()).post(new ConnectOrSyncTask(classicManager, device, 0));
                return;
            }
        }
    }

    public final void disconnect() {
        manager.disconnect();
        classicManager.disconnect(false);
    }

    /** True while a link to an accessory is up or being set up. */
    public final boolean isBusy() {
        ConnectionState s = state;
        // DISCONNECTED and every failure or timeout state count as not busy.
        return s == ConnectionState.CONNECTING || s == ConnectionState.CONNECTED || s == ConnectionState.READY;
    }

    public final ScoAudioReceiver.ScoState getAudioState() {
        // Read once into a local so that a concurrent stopReadLoop cannot null the field between
        // the check and the call.
        ScoAudioReceiver receiver = scoReceiver;
        return receiver == null ? ScoAudioReceiver.ScoState.DISCONNECTED : receiver.getState();
    }

    public final ConnectionState getState() {
        return state;
    }

    /** Starts listening for the headset's SCO audio and link broadcasts. */
    public final void startReadLoop() {
        // Creates the receiver only once; repeated calls keep the existing instance.
        if (scoReceiver == null) {
            scoReceiver = new ScoAudioReceiver(context, scoListener);
        }
    }

    /** Stops listening for the headset's broadcasts. */
    public final void stopReadLoop() {
        ScoAudioReceiver receiver = scoReceiver;
        if (receiver != null) {
            // unregisterReceiver throws if the receiver is not registered. The error is logged,
            // and the field is cleared anyway so the next startReadLoop builds a fresh receiver.
            try {
                context.unregisterReceiver(receiver);
            } catch (Exception e) {
                FileLogger.error(tag, "stop read loop: " + e);
            }
            scoReceiver = null;
        }
    }

    /** Ends the SCO audio link. */
    public final void pauseAudio() {
        ScoAudioReceiver receiver = scoReceiver;
        if (receiver != null) {
            receiver.stopSco(true);
        }
    }

    public final boolean isAdapterEnabled() {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        return adapter != null && adapter.isEnabled();
    }

    @SuppressWarnings("MissingPermission")
    public final void enableAdapter() {
        // On a device without Bluetooth there is no adapter, and the call does nothing.
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        if (adapter != null) {
            adapter.enable();
        }
    }

    @SuppressWarnings("MissingPermission")
    public final void disableAdapter() {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        if (adapter != null) {
            adapter.disable();
        }
    }

    @Override
    public void onConnecting() {
        post(ConnectionState.CONNECTING);
    }

    @Override
    public void onConnected() {
        // A successful connection resets the failure streak and cancels the pending scan timeout,
        // so SCAN_TIMEOUT is not posted afterwards.
        failCount = 0;
        cancelScanTimeout();
        post(ConnectionState.CONNECTED);
    }

    @Override
    public void onListening() {
        post(ConnectionState.READY);
    }

    @Override
    public void onIncompatible() {
        post(ConnectionState.FAIL_TO_CONNECT);
    }

    @Override
    public void onConnectionFailed() {
        // The count only grows until onConnected or resetFailCount clears it. Failures one and two
        // post FAIL_TO_CONNECT; the third and every later one post RETRY_FAILED.
        failCount++;
        post(failCount >= MAX_FAILS ? ConnectionState.RETRY_FAILED : ConnectionState.FAIL_TO_CONNECT);
    }

    @Override
    public void onDisconnected() {
        post(ConnectionState.DISCONNECTED);
    }

    @Override
    public void onNotConnected() {
        post(ConnectionState.NO_RESPONSE);
    }

    @Override
    public void onReady() {
        post(ConnectionState.READY);
    }
}
