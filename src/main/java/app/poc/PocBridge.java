/*
 * Decides which of two intercom sides, POC or DMR, holds the active mode, and exchanges that state
 * with other components through broadcasts, on a small set of supported devices. A lazily created
 * singleton owns a HandlerThread whose BridgeHandler runs numbered messages under the class lock;
 * those messages are posted by PocReceiver and by timers. PocState holds the shared mode and
 * status fields and stores the master choice. init must run first: it stores the context,
 * registers the receiver and starts a loop broadcast that repeats every 20 seconds. release undoes
 * all of this and clears the static state.
 */
package app.poc;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;

public class PocBridge {
    /**
     * Null until getInstance or init creates it, and null again after release; the handler
     * compares against it to drop stale messages.
     */
    public static PocBridge instance;
    /**
     * Set only by init on a supported device and cleared by release; broadcasts and preference
     * reads go through it.
     */
    public static Context appContext;

    public HandlerThread thread;
    public BridgeHandler handler;
    /**
     * Registered once by init; release unregisters it only while it is non-null.
     */
    public PocReceiver receiver;
    public PocState state;

    /**
     * Which side currently holds the channel, with ACTIVE_IDLE when neither does.
     */
    public enum ActiveMode { ACTIVE_IDLE, ACTIVE_POC, ACTIVE_DMR }
    /**
     * Sent and received in broadcast extras as the enum name, for example "BUSY".
     */
    public enum IntercomStatus { IDLE, BUSY }

    public PocBridge() {
        // The thread must be started before getLooper can return its looper, so every
        // handleMessage call then runs in order on this one thread.
        thread = new HandlerThread("PocBridge_ThreadName");
        thread.start();
        handler = new BridgeHandler(thread.getLooper());
        state = new PocState();
    }

    /**
     * Creates lazily without locking; later calls return the same object until release clears it.
     */
    public static PocBridge getInstance() {
        if (instance == null) {
            instance = new PocBridge();
        }
        return instance;
    }

    /**
     * Reads the build flavor system property by reflection, because SystemProperties is not part
     * of the public SDK, then matches the device model.
     */
    public static boolean isSupportedDevice(Context c) {
        String buildFlavor = "";
        if (c != null) {
            try {
                ClassLoader cl = c.getClassLoader();
                Class<?> systemProperties = cl.loadClass("android.os.SystemProperties");
                buildFlavor = (String) systemProperties.getMethod("get", new Class[]{String.class}).invoke(systemProperties,
                        new Object[]{new String("ro.build.flavor")});
            } catch (IllegalArgumentException e) {
                // An IllegalArgumentException from the reflective call reaches the caller; any
                // other failure leaves the flavor empty.
                throw e;
            } catch (Exception ex) {
                // SystemProperties not readable; keep the empty flavor
            }
        }
        boolean isFlavorSupported = false;
        // With an empty flavor, the model that depends on the flavor can never match.
        if (!TextUtils.isEmpty(buildFlavor)) {
            isFlavorSupported = buildFlavor.contains("t368");
        }
        String model = Build.MODEL;
        String device = Build.DEVICE;
        // The first two model names pass on their own; the third passes only if the flavor
        // contains the marker, otherwise the method returns false.
        if ("tvz803".equals(model) || "T368".equals(model) || (model.equals("T320") && isFlavorSupported)) {
            return true;
        }
        return false;
    }

    public static void init(Context context) {
        // On an unsupported device nothing changes and appContext stays null.
        if (!isSupportedDevice(context)) {
            return;
        }
        appContext = context;
        PocBridge instance = getInstance();
        // Clearing any pending message 1 before posting keeps a single loop chain even when init
        // is called again; the first loop broadcast follows after 10 ms.
        instance.handler.removeMessages(1);
        instance.handler.sendEmptyMessageDelayed(1, 10L);
        
        if (instance.receiver == null) {
            instance.receiver = new PocReceiver();
            IntentFilter filter = new IntentFilter();
            filter.addAction("inrico.action.CHANGE_MASTER_POC_DMR");
            filter.addAction("inrico.action.DMR_POC_CHANGE_INTERCOM_STATUS");
            filter.addAction("inrico.action.SYNC_STATUS");
            filter.addAction("inrico.action.DMR_APP_START");
            appContext.registerReceiver(instance.receiver, filter);
        }
        if (appContext != null) {
            // Announces that this side has started.
            Intent intent = new Intent();
            intent.setAction("inrico.action.POC_APP_START");
            appContext.sendBroadcast(intent);
        }
    }

    /**
     * Holds the same class lock as BridgeHandler.handleMessage, so a message is either handled
     * completely before teardown or finds instance null afterward and is skipped.
     */
    public static synchronized void release() {
        if (!isSupportedDevice(appContext)) {
            return;
        }
        PocBridge pocBridge = instance;
        if (pocBridge != null) {
            // Reports IDLE and resets the mode, which broadcasts, before the receiver and handler
            // are taken down.
            pocBridge.state.sendIntercomStatus(appContext, PocBridge.IntercomStatus.IDLE);
            if (getActiveMode() != ActiveMode.ACTIVE_IDLE) {
                setActiveMode(ActiveMode.ACTIVE_IDLE);
            }
            PocBridge pocBridge2 = instance;
            PocReceiver receiver = pocBridge2.receiver;
            if (receiver != null) {
                appContext.unregisterReceiver(receiver);
                pocBridge2.receiver = null;
            }
            BridgeHandler handler = pocBridge2.handler;
            if (handler != null) {
                // Removes every message code the handler uses, 1 to 6, including the repeating
                // loop and any pending idle reset.
                handler.removeMessages(1);
                pocBridge2.handler.removeMessages(2);
                pocBridge2.handler.removeMessages(3);
                pocBridge2.handler.removeMessages(4);
                pocBridge2.handler.removeMessages(5);
                pocBridge2.handler.removeMessages(6);
                pocBridge2.handler = null;
            }
            HandlerThread thread = pocBridge2.thread;
            if (thread != null) {
                if (thread.isAlive()) {
                    // Looper.quit drops messages still queued, so nothing more runs on this
                    // thread.
                    pocBridge2.thread.quit();
                }
                pocBridge2.thread.interrupt();
                pocBridge2.thread = null;
            }
            // After this, getInstance builds a fresh bridge with a new thread.
            instance = null;
            appContext = null;
        }
    }

    /**
     * Returns true on an unsupported device or when no context is stored; otherwise stored
     * "master_poc" gives true, and "master_dmr" or no stored value gives false.
     */
    public static boolean isMasterPoc() {
        if (isSupportedDevice(appContext)) {
            Context context = appContext;
            if (context != null) {
                instance.state.getClass();
                String string = context.getSharedPreferences("Master_Poc_Dmr", 0).getString("master_poc_dmr", "");
                if (!TextUtils.isEmpty(string)) {
                    return "master_poc".equals(string);
                }
                return false;
            }
        }
        return true;
    }

    /**
     * True only when the status last received through messages 3 or 5 is BUSY; the status this
     * side sent is held in intercomStatus instead.
     */
    public static boolean isBusy() {
        PocBridge pocBridge = instance;
        return (pocBridge == null || pocBridge.state == null || pocBridge.state.previousStatus != IntercomStatus.BUSY) ? false : true;
    }

    /**
     * Recomputes the mode, then broadcasts the master mode and this side's status. setMasterMode
     * also re-sends and re-stores the current choice, so with nothing stored yet the first loop
     * writes "master_dmr".
     */
    public static void sendLoopBroadcast(PocBridge instance) {
        instance.updateActiveMode();
        Intent intent = new Intent();
        intent.setAction("inrico.action.LOOP_BROADCAST_POC");
        String masterMode = isMasterPoc() ? "master_poc" : "master_dmr";
        instance.state.setMasterMode(appContext, isMasterPoc());
        intent.putExtra("key_change_master_mode", masterMode);
        // The enum name is sent so that parseIntercomStatus on the receiving side accepts it.
        intent.putExtra("key_change_intercom_status", "" + instance.state.intercomStatus);
        appContext.sendBroadcast(intent);
    }

    /**
     * Ignored until a bridge exists. An immediate idle reset is queued first; updateActiveMode may
     * then cancel it or turn it into a delayed one.
     */
    public static void setMasterPoc(boolean isMaster) {
        PocBridge instance = PocBridge.instance;
        if (instance == null) {
            return;
        }
        instance.state.setMasterMode(appContext, isMaster);
        getInstance().scheduleIdleReset();
        getInstance().updateActiveMode();
    }

    /**
     * Records and broadcasts this side's status, then recomputes the mode from it.
     */
    public static void setIntercomStatus(IntercomStatus status) {
        PocBridge instance = PocBridge.instance;
        if (instance != null && appContext != null) {
            instance.state.sendIntercomStatus(appContext, status);
            getInstance().updateActiveMode();
        }
    }

    /**
     * The mode is stored even without a context; only the broadcast needs one, and it is sent on
     * every call, even when the mode is unchanged.
     */
    public static void setActiveMode(ActiveMode activeMode) {
        PocState pocState;
        PocBridge instance = PocBridge.instance;
        if (instance != null && (pocState = instance.state) != null) {
            pocState.activeMode = activeMode;
            if (appContext != null) {
                Intent intent = new Intent();
                intent.setAction("inrico.action.ACTIVE_MODE_CHAGE");
                intent.putExtra("key_change_active_mode", "" + activeMode);
                appContext.sendBroadcast(intent);
            }
        }
    }

    /**
     * Reports ACTIVE_IDLE while no bridge or state exists.
     */
    public static ActiveMode getActiveMode() {
        PocState pocState;
        PocBridge instance = PocBridge.instance;
        if (instance == null || (pocState = instance.state) == null) {
            return ActiveMode.ACTIVE_IDLE;
        }
        return pocState.activeMode;
    }

    /**
     * The master side wins when both are busy: local BUSY leads to ACTIVE_POC and received BUSY to
     * ACTIVE_DMR. For example, with both busy and POC as master the result is ACTIVE_POC, and with
     * DMR as master it is ACTIVE_DMR. When neither side is busy, idle follows after 4 s.
     */
    public final void updateActiveMode() {
        ActiveMode activeMode = ActiveMode.ACTIVE_POC;
        ActiveMode activeMode2 = ActiveMode.ACTIVE_DMR;
        IntercomStatus intercomStatus = IntercomStatus.BUSY;
        PocBridge instance = PocBridge.instance;
        if (instance != null && instance.state != null) {
            if (isMasterPoc()) {
                if (getInstance().state.intercomStatus == intercomStatus) {
                    // Cancels a pending idle reset so it cannot overwrite the mode just chosen.
                    this.handler.removeMessages(6);
                    setActiveMode(activeMode);
                } else if (isBusy()) {
                    this.handler.removeMessages(6);
                    setActiveMode(activeMode2);
                } else {
                    scheduleIdleResetDelayed();
                }
            } else if (isBusy()) {
                this.handler.removeMessages(6);
                setActiveMode(activeMode2);
            } else if (getInstance().state.intercomStatus == intercomStatus) {
                this.handler.removeMessages(6);
                setActiveMode(activeMode);
            } else {
                scheduleIdleResetDelayed();
            }
            ActiveMode currentMode = getActiveMode();
            if (currentMode != null) {
                currentMode.toString();
            }
        }
    }

    /**
     * Does nothing when already idle; otherwise replaces any pending message 6 with one handled
     * next on the bridge thread.
     */
    public final void scheduleIdleReset() {
        if (getActiveMode() != ActiveMode.ACTIVE_IDLE) {
            Handler idleHandler = this.handler;
            if (idleHandler != null) {
                idleHandler.removeMessages(6);
                this.handler.sendEmptyMessage(6);
            }
        }
    }

    /**
     * Each call restarts the 4000 ms countdown, so idle is reached only 4 s after the last update
     * that found neither side busy.
     */
    public final void scheduleIdleResetDelayed() {
        if (getActiveMode() != ActiveMode.ACTIVE_IDLE) {
            Handler idleHandler = this.handler;
            if (idleHandler != null) {
                idleHandler.removeMessages(6);
                this.handler.sendEmptyMessageDelayed(6, 4000L);
            }
        }
    }

    public void sendMessage(int what, Object obj) {
        // Queues the message on the bridge thread, where it runs in order with the timer messages.
        this.handler.obtainMessage(what, obj).sendToTarget();
    }

    /**
     * Returns null for a null, a non-String or an unknown name; the match is case-sensitive, so
     * "BUSY" gives BUSY and "busy" gives null.
     */
    private static IntercomStatus parseIntercomStatus(Object obj) {
        if (!(obj instanceof String)) {
            return null;
        }
        try {
            return IntercomStatus.valueOf((String) obj);
        } catch (IllegalArgumentException e) {
            return null;
        }
    }

    public class BridgeHandler extends Handler {
        public BridgeHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message message) {
            synchronized (PocBridge.class) {
                // Skips messages that were queued for a bridge that has since been released or
                // replaced.
                if (PocBridge.instance == PocBridge.this) {
                    handleLocked(message);
                }
            }
        }

        private void handleLocked(Message message) {
            switch (message.what) {
                case 1:
                    // Sends the loop broadcast and schedules itself again in 20 s, until release
                    // removes it.
                    PocBridge.sendLoopBroadcast(PocBridge.this);
                    PocBridge.this.handler.sendEmptyMessageDelayed(1, 20000L);
                    return;
                case 2:
                    String str = (String) message.obj;
                    PocBridge.this.getClass();
                    return;
                case 3:
                    // Stores a received status as previousStatus and recomputes the mode; strings
                    // that cannot be parsed are dropped.
                    PocBridge.IntercomStatus valueOf = PocBridge.parseIntercomStatus(message.obj);
                    if (valueOf == null) {
                        return;
                    }
                    PocBridge.instance.state.previousStatus = valueOf;
                    PocBridge.this.getClass();
                    PocBridge.instance.updateActiveMode();
                    return;
                case 4:
                    // Sends a single loop broadcast without rescheduling, in reply to the other
                    // side starting.
                    PocBridge.sendLoopBroadcast(PocBridge.this);
                    return;
                case 5:
                    // Handles a sync the same way as case 3.
                    PocBridge.IntercomStatus syncStatus = PocBridge.parseIntercomStatus(message.obj);
                    if (syncStatus == null) {
                        return;
                    }
                    PocBridge.instance.state.previousStatus = syncStatus;
                    PocBridge.this.getClass();
                    PocBridge.instance.updateActiveMode();
                    return;
                case 6:
                    // Fires from the idle timers and broadcasts ACTIVE_IDLE.
                    PocBridge.setActiveMode(ActiveMode.ACTIVE_IDLE);
                    return;
                default:
                    return;
            }
        }
    }
}
