package app.mdm;

import android.net.NetworkInfo;

import com.dornefen.ptt.mdm.MDMReceiver;

import app.attachment.FileLogger;

import records.Connectivity;

/**
 * Stores one Connectivity row per connect or disconnect, with typeString.d cast to String.
 */
public final class NetworkChangeTask implements Runnable {
    public final NetworkInfo networkInfo;
    public final ab.d_2 typeString;
    public final MDMReceiver receiver;

    @Override
    public final void run() {
        NetworkInfo networkInfo = this.networkInfo;
        ab.d_2 typeString = this.typeString;
        MDMReceiver receiver = this.receiver;
        // Only CONNECTED and DISCONNECTED are stored; any other state, or a null one, inserts
        // nothing and wakes no one.
        NetworkInfo.State state = networkInfo.getState();
        if (state != null) {
            switch (state) {
                case CONNECTED: {
                    Connectivity connectivity = new Connectivity(0, (String) typeString.d, true, System.currentTimeMillis());
                    FileLogger.info(receiver.tag, "insert: " + connectivity);
                    // Signalled after the insert so woken waiters see the row.
                    receiver.getDatabase().getLocationDao().insert(connectivity);
                    MdmController.notifier.signal();
                    break;
                }
                case DISCONNECTED: {
                    Connectivity connectivity = new Connectivity(0, (String) typeString.d, false, System.currentTimeMillis());
                    FileLogger.info(receiver.tag, "insert: " + connectivity);
                    receiver.getDatabase().getLocationDao().insert(connectivity);
                    MdmController.notifier.signal();
                    break;
                }
            }
        }
    }

    public NetworkChangeTask(NetworkInfo networkInfo, ab.d_2 typeString, MDMReceiver receiver) {
        this.networkInfo = networkInfo;
        this.typeString = typeString;
        this.receiver = receiver;
    }
}
