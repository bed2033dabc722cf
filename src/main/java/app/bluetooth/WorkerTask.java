/*
 * Runs one of two unrelated background jobs, chosen by kind, with its inputs passed as three
 * untyped objects that run casts to the types the kind needs. Kind 0 is the BLE read loop that
 * BtManager's readThread runs: it keeps reading one characteristic until the thread is
 * interrupted. Any other kind handles an MDM broadcast. Each recognized action that carries new
 * information is handed to the matching app.mdm task, and repeated values are filtered out by
 * comparing with the receiver's prefs.
 */
package app.bluetooth;

import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.BatteryManager;

import com.dornefen.ptt.mdm.MDMReceiver;
import com.polidea.rxandroidble2.RxBleConnection;

import java.util.UUID;

import app.attachment.FileLogger;
import app.callbacks.DispatchRunnable;
import app.mdm.BatteryEventTask;
import app.mdm.GpsStateTask;
import app.mdm.NetworkChangeTask;
import kotlin.jvm.internal.Ref;

/**
 * Background work by kind: 0 reads the BLE button's characteristic once a second until the
 * thread is interrupted; 1 turns an MDM broadcast into the row the MDM tasks store.
 */
public final class WorkerTask implements Runnable {
    public final Object first;
    public final Object second;
    public final Object third;
    public final int kind;

    public WorkerTask(Object first, Object second, Object third, int kind) {
        this.first = first;
        this.second = second;
        this.third = third;
        this.kind = kind;
    }

    @Override
    public void run() {
        if (kind == 0) {
            // The characteristic UUID is held in a Ref so its value can be set after this task is
            // built.
            readLoop((BtManager) first, (RxBleConnection) second, (Ref.ObjectRef) third);
        } else {
            onMdmBroadcast((Intent) first, (Context) second, (MDMReceiver) third);
        }
    }

    private static void readLoop(BtManager owner, RxBleConnection connection, Ref.ObjectRef characteristic) {
        while (!Thread.currentThread().isInterrupted()) {
            // Each read is a fire-and-forget subscription; its result and error go to the two
            // handlers, and nothing here keeps the Disposable.
            connection.readCharacteristic((UUID) characteristic.element)
                    .subscribe(new ConnectionErrorHandler(owner, 1), new ScanHandler(owner, 2));
            try {
                Thread.sleep(1000L);
            } catch (InterruptedException e) {
                return;
            }
        }
    }

    @SuppressWarnings("deprecation")
    private static void onMdmBroadcast(Intent intent, Context context, MDMReceiver receiver) {
        String action = intent == null ? null : intent.getAction();
        if (action == null || context == null) {
            return;
        }
        FileLogger.info(receiver.tag, "mdm event: " + action);
        switch (action) {
            case Intent.ACTION_BATTERY_CHANGED: {
                int level = intent.getIntExtra(BatteryManager.EXTRA_LEVEL, -1);
                int scale = intent.getIntExtra(BatteryManager.EXTRA_SCALE, 100);
                // A missing level (-1) or a zero scale skips the event, which also keeps the
                // division below from dividing by zero.
                if (level < 0 || scale <= 0) {
                    return;
                }
                // Integer percent, for example level 45 of scale 50 gives 45 * 100 / 50 = 90.
                int percent = level * 100 / scale;
                // BATTERY_CHANGED is sticky and frequent: a row is stored only when the level moved.
                if (receiver.prefs != null && receiver.prefs.getInt("battery", -1) == percent) {
                    return;
                }
                new BatteryEventTask(percent, receiver, 1).run();
                break;
            }
            case LocationManager.PROVIDERS_CHANGED_ACTION: {
                LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
                boolean enabled = manager != null && manager.isProviderEnabled(LocationManager.GPS_PROVIDER);
                // The contains check means the first GPS event is always stored, even when the
                // default false would match.
                if (receiver.prefs != null && receiver.prefs.contains("gps") && receiver.prefs.getBoolean("gps", false) == enabled) {
                    return;
                }
                new GpsStateTask(enabled, receiver).run();
                break;
            }
            case ConnectivityManager.CONNECTIVITY_ACTION: {
                NetworkInfo info = intent.getParcelableExtra(ConnectivityManager.EXTRA_NETWORK_INFO);
                // A connectivity broadcast without network info is ignored.
                if (info == null) {
                    return;
                }
                Ref.ObjectRef typeString = new Ref.ObjectRef();
                typeString.element = info.getTypeName();
                new NetworkChangeTask(info, typeString, receiver).run();
                break;
            }
            case Intent.ACTION_SHUTDOWN:
                receiver.getDatabase().runInTransaction(new DispatchRunnable(receiver, 5));
                break;
            default:
                break;
        }
    }
}
