/*
 * Broadcast receiver base that injects its PttCyrusReceiver subclass through the Hilt receiver
 * component when the first broadcast arrives. Double-checked locking on the volatile flag limits
 * injection to one run even with concurrent deliveries.
 */
package app.click;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.dornefen.ptt.PttCyrusReceiver;

import dagger.hilt.android.internal.managers.BroadcastReceiverComponentManager;

public abstract class PttCyrusReceiverBase extends BroadcastReceiver {
   /**
    * volatile lets the check outside the lock see the value written after injection.
    */
   public volatile boolean registered;
   public final Object lock;

   public PttCyrusReceiverBase() {
      registered = false;
      lock = new Object();
   }

   @Override
   public void onReceive(Context context, Intent intent) {
      // Inject once, on the first broadcast received
      if (!registered) {
         synchronized (lock) {
            if (!registered) {
               ((PttCyrusReceiverInjector) BroadcastReceiverComponentManager.generatedComponent(context)).injectPttCyrusReceiver((PttCyrusReceiver)this);
               // Set after the inject call returns, so an injection failure is retried by the next
               // broadcast.
               registered = true;
            }
         }
      }
   }
}
