/*
 * Posts a ReplayEvent on the default EventBus for every broadcast it receives, after logging the
 * device model, action and intent. registerActions subscribes this instance to the single action
 * in actions. The log line tolerates a null intent.
 */
package com.dornefen.ptt;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;

import java.util.Arrays;

import app.attachment.FileLogger;

import kotlin.jvm.internal.Intrinsics;

import org.greenrobot.eventbus.EventBus;

public final class PttReplayButtonReceiver extends BroadcastReceiver {
    public final String[] actions = new String[]{"com.talkpod.b2.down"};

    public final void registerActions(Context context) {
        for (String str : this.actions) {
            context.registerReceiver(this, new IntentFilter(str));
        }
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        Object[] args = new Object[]{Build.MODEL, intent == null ? null : intent.getAction(), String.valueOf(intent)};
        String str = "onReceive model: %s  action: %s intent: %s";
        String format = String.format(str, Arrays.copyOf(args, 3));
        Intrinsics.checkNotNullExpressionValue(format, "format(format, *args)");
        FileLogger.info("PttReplayButtonReceiver", format);
        // The action and component are not checked, so any broadcast delivered to this receiver
        // triggers a replay event.
        EventBus.getDefault().post(new PttReplayButtonReceiver.ReplayEvent());
    }

    public static final class ReplayEvent {
    }
}
