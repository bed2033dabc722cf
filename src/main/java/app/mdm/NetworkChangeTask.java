/*
 * Runnable that turns a network state change into a stored Connectivity row through the receiver's
 * database. It then signals MdmController.notifier so waiting threads see the new row.
 */
package app.mdm;

import android.net.NetworkInfo;

import com.dornefen.ptt.mdm.MDMReceiver;

import app.attachment.FileLogger;

import com.dornefen.ptt.mdm.db.entity.Connectivity;

import kotlin.jvm.internal.Ref;

/**
 * Stores one Connectivity row per connect or disconnect, with typeString.element cast to String.
 */
public final class NetworkChangeTask implements Runnable {
    public final NetworkInfo networkInfo;
    /**
     * The element is read when run executes, not when the task is built, so a later change to this
     * holder is what gets stored.
     */
    public final Ref.ObjectRef typeString;
    public final MDMReceiver receiver;

    @Override
    public final void run() {
        NetworkInfo networkInfo = this.networkInfo;
        Ref.ObjectRef typeString = this.typeString;
        MDMReceiver receiver = this.receiver;
        // Only CONNECTED and DISCONNECTED insert; a null state or any other state, such as
        // CONNECTING, stores nothing and sends no signal.
        NetworkInfo.State state = networkInfo.getState();
        if (state != null) {
            switch (state) {
                case CONNECTED: {
                    // Example: a CONNECTED state with element "WIFI" stores Connectivity(0,
                    // "WIFI", true, now).
                    Connectivity connectivity = new Connectivity(0, (String) typeString.element, true, System.currentTimeMillis());
                    FileLogger.info(receiver.tag, "insert: " + connectivity);
                    receiver.getDatabase().getConnectivityDao().insert(connectivity);
                    MdmController.notifier.signal();
                    break;
                }
                case DISCONNECTED: {
                    Connectivity connectivity = new Connectivity(0, (String) typeString.element, false, System.currentTimeMillis());
                    FileLogger.info(receiver.tag, "insert: " + connectivity);
                    receiver.getDatabase().getConnectivityDao().insert(connectivity);
                    MdmController.notifier.signal();
                    break;
                }
            }
        }
    }

    public NetworkChangeTask(NetworkInfo networkInfo, Ref.ObjectRef typeString, MDMReceiver receiver) {
        this.networkInfo = networkInfo;
        this.typeString = typeString;
        this.receiver = receiver;
    }
}
