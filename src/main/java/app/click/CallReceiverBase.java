package app.click;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.dornefen.ptt.CallReceiver;

import dagger.hilt.android.internal.managers.BroadcastReceiverComponentManager;

/**
 * Base class of the call receiver. Passes the receiver to its listener on the first broadcast.
 */
public abstract class CallReceiverBase extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        if (!registered) {
            synchronized (lock) {
                if (!registered) {
                    CallReceiverListener listener = (CallReceiverListener) BroadcastReceiverComponentManager.generatedComponent(context);
                    listener.onCallReceiver((CallReceiver) this);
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
    public final Object lock = new Object();
}
