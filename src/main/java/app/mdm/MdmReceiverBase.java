/*
 * Base broadcast receiver that hands itself to the generated Hilt component for injection on its
 * first broadcast. Double-checked locking on a volatile flag lets later broadcasts skip the lock.
 */
package app.mdm;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.dornefen.ptt.mdm.MDMReceiver;

import dagger.hilt.android.internal.managers.BroadcastReceiverComponentManager;

public abstract class MdmReceiverBase extends BroadcastReceiver {
    public volatile boolean injected = false;
    public final Object injectLock = new Object();

    // Hands the receiver to the component once, on the first broadcast it gets.
    @Override
    public void onReceive(Context context, Intent intent) {
        if (!injected) {
            synchronized (injectLock) {
                if (!injected) {
                    Object component = BroadcastReceiverComponentManager.generatedComponent(context);
                    ((MdmReceiverCallback) component).attach((MDMReceiver) this);
                    injected = true;
                }
            }
        }
    }
}
