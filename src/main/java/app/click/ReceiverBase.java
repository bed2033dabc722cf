/*
 * Broadcast receiver base that, on the first broadcast, hands itself as a KeyEventReceiver to the
 * Hilt receiver component's onKeyReceiver. A volatile flag checked outside and inside the lock
 * keeps that to one call.
 */
package app.click;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import dagger.hilt.android.internal.managers.BroadcastReceiverComponentManager;

public abstract class ReceiverBase extends BroadcastReceiver {
   /**
    * volatile so the unlocked check sees the true written after the first call.
    */
   public volatile boolean registered;
   public final Object lock;

   public ReceiverBase() {
      registered = false;
      lock = new Object();
   }

   @Override
   public void onReceive(Context context, Intent intent) {
      // Inject once, on the first broadcast received
      if (!registered) {
         synchronized (lock) {
            if (!registered) {
               ((KeyEventHandler) BroadcastReceiverComponentManager.generatedComponent(context)).onKeyReceiver((KeyEventReceiver)this);
               // Set only after onKeyReceiver returns; an exception there leaves the flag false
               // for a retry.
               registered = true;
            }
         }
      }
   }
}
