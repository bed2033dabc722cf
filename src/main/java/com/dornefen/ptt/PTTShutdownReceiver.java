/*
 * Listens for the system shutdown broadcast once register is called. On receipt it logs the
 * action, posts a ShutdownEvent, which PTTService handles by disconnecting the library and
 * stopping itself, and then passes the same context and intent to a new MDMReceiver.
 */
package com.dornefen.ptt;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.dornefen.ptt.mdm.MDMReceiver;

import app.attachment.FileLogger;

import org.greenrobot.eventbus.EventBus;

public final class PTTShutdownReceiver extends BroadcastReceiver {
    public final void register(final Context context) {
        final IntentFilter filter = new IntentFilter(Intent.ACTION_SHUTDOWN);
        context.registerReceiver(this, filter);
    }

    @Override
    public void onReceive(final Context context, final Intent intent) {
        FileLogger.info("PTTShutdownReceiver", "Received SHUTDOWN event: " + (intent == null ? null : intent.getAction()));

        EventBus.getDefault().post(new ShutdownEvent());

        // EventBus posts ShutdownEvent synchronously to POSTING subscribers, so a registered
        // service handles it before the MDM receiver runs.
        new MDMReceiver().onReceive(context, intent);
    }

    public static final class ShutdownEvent {
        public ShutdownEvent() {
            super();
        }
    }
}
