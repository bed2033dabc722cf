/*
 * Broadcast receiver base that injects its PttButtonReceiver subclass through the Hilt receiver
 * component the first time a broadcast arrives. The volatile flag, checked outside and inside the
 * lock, keeps injection to one run.
 */
package app.click;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.dornefen.ptt.PttButtonReceiver;

import dagger.hilt.android.internal.managers.BroadcastReceiverComponentManager;

public abstract class PttButtonReceiverBase extends BroadcastReceiver {
   /**
    * Read without the lock on every broadcast; volatile makes the write after injection visible to
    * other threads.
    */
   public volatile boolean registered;
   public final Object lock;

   public PttButtonReceiverBase() {
      registered = false;
      lock = new Object();
   }

   @Override
   public void onReceive(Context context, Intent intent) {
      // Inject once, on the first broadcast received
      if (!registered) {
         synchronized (lock) {
            if (!registered) {
               ((PttButtonReceiverInjector) BroadcastReceiverComponentManager.generatedComponent(context)).injectPttButtonReceiver((PttButtonReceiver)this);
               // Written after the inject call, so a failed injection is retried on the next
               // broadcast.
               registered = true;
            }
         }
      }
   }
}
