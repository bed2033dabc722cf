package app.click;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import dagger.hilt.android.internal.managers.BroadcastReceiverComponentManager;

import com.dornefen.ptt.PTTAutoStartReceiver;

/**
 * Base class of the auto start receiver. Passes the receiver to its listener on the first broadcast.
 */
public abstract class AutoStartReceiverBase extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        if (!registered) {
            synchronized (lock) {
                if (!registered) {
                    AutoStartListener listener = (AutoStartListener)BroadcastReceiverComponentManager.generatedComponent(context);
                    listener.onAutoStart((PTTAutoStartReceiver)this);
                    registered = true;
                }
            }
        }
    }

    /**
     * Flag indicating whether or not the receiver has been passed to its listener.
     */
    public volatile boolean registered = false;
    /**
     * Lock.
     */
    public final Object lock  = new Object();
}
