/*
 * Process-wide singleton that owns three things: the broadcast receiver for connectivity,
 * location-provider and battery changes; a background HandlerThread running a DispatchRunnable;
 * and five pending flags that the event tasks clear after a send succeeds or fails. Threads
 * coordinate through the static lock, since tasks call notifier.signal() after changing data,
 * which does notifyAll() on that lock. start() must come before stop(). The work scheduler and
 * database come from DornefenPushToTalk.instance at construction.
 */
package app.mdm;

import android.content.Context;
import android.content.IntentFilter;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;

import com.dornefen.ptt.DornefenPushToTalk;
import com.dornefen.ptt.mdm.MDMReceiver;
import com.dornefen.ptt.mdm.db.MDMDataBase;
import com.dornefen.ptt.pttp;

import app.attachment.FileLogger;
import app.callbacks.DispatchRunnable;
import app.dao.WatchLogDao;

import kotlin.jvm.internal.DefaultConstructorMarker;

public final class MdmController {
    public static WatchLogDao eventDao;
    public static volatile MdmController instance;
    public static final LockNotifier notifier = new LockNotifier(null);
    /**
     * Shared monitor for getInstance and for the wait/notify handshake used by LockNotifier.
     */
    public static final Object lock = new Object();
    /**
     * Each pending flag is cleared by EventDeleteTask on success or by BatteryEventTask kind 0 on
     * failure of the matching event type.
     */
    public boolean batteryPending;
    public final Context context;
    public final MDMDataBase database;
    public boolean gpsPending;
    public HandlerThread handlerThread;
    public boolean networkPending;
    public final MDMReceiver receiver;
    public volatile boolean running;
    public final IntentFilter filter;
    public boolean providerPending;
    public boolean sensorPending;
    public final MdmWorkScheduler workScheduler;
    public pttp ptt;

    /**
     * Double-checked locking on the volatile instance: only the first call's context is kept, and
     * later calls return the same controller whatever context they pass.
     */
    public static MdmController getInstance(Context context) {
        MdmController controller = instance;
        if (controller == null) {
            synchronized (lock) {
                controller = instance;
                if (controller == null) {
                    controller = new MdmController(context, null);
                    instance = controller;
                }
            }
        }
        return controller;
    }

    /**
     * Registers the receiver for the MDM broadcasts and starts the thread that uploads the stored
     * events (DispatchRunnable kind 4); stop() undoes both.
     */
    public final void start() {
        this.running = true;
        this.context.registerReceiver(this.receiver, this.filter);
        this.handlerThread = new HandlerThread("MDMController");
        this.handlerThread.start();
        new Handler(this.handlerThread.getLooper()).post(new DispatchRunnable(this, 4));
    }

    /**
     * Each thread step checks for a null handlerThread, so a stop before start skips the thread
     * work. unregisterReceiver then throws for a receiver that was never registered, and the catch
     * logs that instead of propagating it.
     */
    public final void stop() {
        try {
            // Volatile, so other threads see the cleared flag at once.
            this.running = false;
            if (this.handlerThread != null) {
                HandlerThread handlerThread = this.handlerThread;
                if (handlerThread != null) {
                    handlerThread.interrupt();
                }
            }
            if (this.handlerThread != null) {
                HandlerThread handlerThread = this.handlerThread;
                if (handlerThread != null) {
                    Looper looper = handlerThread.getLooper();
                    if (looper != null) {
                        looper.quit();
                    }
                }
            }
            if (this.handlerThread != null) {
                HandlerThread handlerThread = this.handlerThread;
                if (handlerThread != null) {
                    handlerThread.quit();
                }
            }
            this.context.unregisterReceiver(this.receiver);
        } catch (Exception e) {
            FileLogger.log(6, "MDMController", "Stop Error", e);
        }
    }

    /** Wakes every thread waiting on the controller lock. */
    public static final class LockNotifier {
        public final void signal() {
            Object object = MdmController.lock;
            synchronized (object) {
                // notifyAll needs the monitor held, hence the synchronized block; without it the
                // call throws IllegalMonitorStateException.
                object.notifyAll();
            }
        }

        public LockNotifier(DefaultConstructorMarker marker) {
        }
    }

    public MdmController(Context context2, DefaultConstructorMarker marker) {
        this.receiver = new MDMReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction("android.net.conn.CONNECTIVITY_CHANGE");
        filter.addAction("android.location.PROVIDERS_CHANGED");
        filter.addAction("android.intent.action.BATTERY_CHANGED");
        this.filter = filter;
        this.context = context2;

        // Both values are read from DornefenPushToTalk.instance, which must already be set up
        // before the first getInstance call.
        MdmWorkScheduler workScheduler2 = DornefenPushToTalk.instance.deviceInfo;

        this.workScheduler = workScheduler2;
        MDMDataBase mdmDataBase = DornefenPushToTalk.instance.database;
        this.database = mdmDataBase;
    }
}
