package app.click;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import dagger.hilt.android.internal.managers.BroadcastReceiverComponentManager;

import com.dornefen.ptt.MediaButtonReceiver;

/**
 * Base class of the media button receiver. Passes the receiver to its handler on the first broadcast.
 */
public abstract class MediaButtonReceiverBase extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        if (!registered) {
            synchronized (lock) {
                if (!registered) {
                    MediaButtonHandler handler = (MediaButtonHandler)BroadcastReceiverComponentManager.generatedComponent(context);
                    handler.injectMediaButtonReceiver((MediaButtonReceiver)this);
                    registered = true;
                }
            }
        }
    }

    /**
     * Flag indicating whether or not the receiver has been passed to its handler.
     */
    public volatile boolean registered = false;
    /**
     * Lock.
     */
    public final Object lock  = new Object();
}
