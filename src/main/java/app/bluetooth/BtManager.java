/*
 * Drives the BLE PTT button's link. startScan and stopScan run a low-latency scan, connectDevice
 * opens the GATT link and chains service discovery into a notification stream, and disconnect
 * tears everything down. One lazily built RxBleClient is shared by all of these, and its
 * adapter-state stream is subscribed once when it is created. The scanActive and connecting flags
 * are volatile because the Rx callbacks and the read thread change them off the main thread. Each
 * failure is reported back through the repository's BtStateListener methods.
 */
package app.bluetooth;

import android.bluetooth.BluetoothClass;
import android.bluetooth.BluetoothDevice;
import android.content.Context;

import com.polidea.rxandroidble2.RxBleClient;
import com.polidea.rxandroidble2.RxBleDevice;
import com.polidea.rxandroidble2.scan.ScanSettings;

import java.util.UUID;

import app.attachment.FileLogger;
import io.reactivex.disposables.Disposable;
import io.reactivex.plugins.RxJavaPlugins;

/**
 * The BLE PTT button: scans for it, connects, finds its notifying characteristic and turns each
 * notification into a PTT/channel/SOS command (CommandRunnable). The handler classes of this
 * package are its steps.
 */
public final class BtManager {
    /**
     * Listener of a scan started by the repository; it declares nothing.
     */
    public interface ScanListener {
    }

    /**
     * Turns each RxBleClient.State into a small number that a switch can use: ordinal to 1..5 in
     * the order listed, and 0 for any state not listed here.
     */
    public static final class WhenMappings {
        public static final int[] $SwitchMap$com$polidea$rxandroidble2$RxBleClient$State;

        static {
            int[] map = new int[RxBleClient.State.values().length];
            map[RxBleClient.State.READY.ordinal()] = 1;
            map[RxBleClient.State.BLUETOOTH_NOT_AVAILABLE.ordinal()] = 2;
            map[RxBleClient.State.LOCATION_PERMISSION_NOT_GRANTED.ordinal()] = 3;
            map[RxBleClient.State.BLUETOOTH_NOT_ENABLED.ordinal()] = 4;
            map[RxBleClient.State.LOCATION_SERVICES_NOT_ENABLED.ordinal()] = 5;
            $SwitchMap$com$polidea$rxandroidble2$RxBleClient$State = map;
        }
    }

    /** Client Characteristic Configuration descriptor. */
    public final UUID cccdUuid = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");
    public final String tag = "BtManager";
    public final Context context;
    public final BtStateListener repository;
    public final PttState client;
    public final BtClassicManager classicManager;
    public RxBleClient bleClient;
    public Disposable stateSub;
    public Disposable scanSub;
    public Disposable connectSub;
    public Disposable notifySub;
    public Thread readThread;
    public volatile boolean scanActive = false;
    public volatile boolean connecting = false;

    public BtManager(Context context, BtStateListener repository, PttState client, BtClassicManager classicManager) {
        this.context = context;
        this.repository = repository;
        this.client = client;
        this.classicManager = classicManager;
        // Errors RxJava cannot deliver (a link failing after its subscription was disposed) are
        // only logged instead of ending the process.
        RxJavaPlugins.setErrorHandler(new DataHandler(this, 0));
    }

    /**
     * Creates the client on first use and subscribes its state changes in the same step, so the
     * state stream is subscribed once per client. Every scan goes through here, which is why the
     * client is never used before it exists.
     */
    private RxBleClient bleClient() {
        if (bleClient == null) {
            bleClient = RxBleClient.create(context);
            stateSub = bleClient.observeStateChanges().switchMap(new StateHandler(this)).subscribe(new DataHandler(this, 1), new ErrorHandler(this, 1));
        }
        return bleClient;
    }

    /** Headset-like devices: audio/video class, or a hands-free / headset major class. */
    public final boolean matchesDeviceClass(BluetoothDevice device) {
        BluetoothClass bluetoothClass = device.getBluetoothClass();
        // Only the AUDIO_VIDEO major class is accepted; a device reporting no class is rejected.
        return bluetoothClass != null && bluetoothClass.getMajorDeviceClass() == BluetoothClass.Device.Major.AUDIO_VIDEO;
    }

    /** PTT buttons that advertise PTT in their name. */
    public final boolean matchesName(BluetoothDevice device) {
        String name = device.getName();
        // The match ignores case, so "ptt-btn" and "MyPTT" both pass; an unnamed device never
        // does.
        return name != null && name.toUpperCase().contains("PTT");
    }

    public final void startScan(ScanListener listener) {
        try {
            // Disposes any earlier scan first, so two scan subscriptions never run at once.
            stopScan(false);
            scanActive = true;
            FileLogger.info(tag, "start bt le scan");
            ScanSettings settings = new ScanSettings.Builder().setScanMode(ScanSettings.SCAN_MODE_LOW_LATENCY).build();
            scanSub = bleClient().scanBleDevices(settings).subscribe(new ScanResultConsumer(this), new ErrorHandler(this, 0));
        } catch (Exception e) {
            FileLogger.error(tag, "scan error: " + e);
            scanActive = false;
            repository.onNotConnected();
        }
    }

    /**
     * keepActive lets connectDevice end the scan while scanActive stays true; every other caller
     * passes false.
     */
    public final void stopScan(boolean keepActive) {
        scanActive = keepActive;
        if (scanSub != null && !scanSub.isDisposed()) {
            scanSub.dispose();
        }
    }

    public final void connectDevice(RxBleDevice device) {
        // The scan is stopped before connecting. Because true is passed, scanActive stays set for
        // the connection that follows.
        stopScan(true);
        FileLogger.info(tag, "connect bt le device " + device.getMacAddress());
        notifySub = device.observeConnectionStateChanges().subscribe(new ScanHandler(this, 1), new ErrorHandler(this, 1));
        connectSub = device.establishConnection(false)
                .flatMap(new DiscoverServices(this, device))
                .map(new NotificationReady(this))
                .flatMap(new io.reactivex.functions.Function<Object, io.reactivex.ObservableSource<byte[]>>() {
                    @Override
                    @SuppressWarnings("unchecked")
                    public io.reactivex.ObservableSource<byte[]> apply(Object notifications) {
                        return (io.reactivex.Observable<byte[]>) notifications;
                    }
                })
                .subscribe(new DataHandler(this, 1), new ConnectionErrorHandler(this, 0));
    }

    /**
     * Shutdown order: clear the flags, stop the scan, then interrupt the polling thread so its
     * sleep ends. Only then are the connection and its state watcher disposed.
     */
    public final void disconnect() {
        connecting = false;
        stopScan(false);
        if (readThread != null) {
            readThread.interrupt();
            readThread = null;
        }
        if (connectSub != null && !connectSub.isDisposed()) {
            connectSub.dispose();
        }
        if (notifySub != null && !notifySub.isDisposed()) {
            notifySub.dispose();
        }
    }
}
