/*
 * Collects SOS and emergency key broadcasts from many device vendors into a single SosEvent on the
 * default EventBus. registerActions subscribes this instance to each listed action. onReceive logs
 * the broadcast, requires a non-null intent, and posts the event unless one of three filters drops
 * it. PttXcoverButtonReceiver posts the same SosEvent type, so subscribers see one kind of event
 * from both paths.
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

public final class PttSosButtonReceiver extends BroadcastReceiver {
    public final String[] actions = new String[]{"cyrus.intent.action.SOS", "android.intent.action.SOS", "com.ruggear.intent.action.SOS", "com.android.extKey.one.down", "android.intent.action.kirisun.emergency.shortpress", "android.intent.action.kirisun.emergency.longpress", "android.intent.action.BSOS.down", "android.intent.action.FUNC.down", "android.intent.action.SOS.down", "com.runbo.sos.key.down", "com.android.SOS_KEY_DOWN", "com.sonim.intent.action.SOS_KEY_DOWN", "com.ainawireless.intent.action.EMERG_DOWN", "lolaage.sos.down", "com.ecom.intent.action.SOS_BUTTON_DOWN"};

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
        FileLogger.info("PttSosButtonReceiver", format);
        // A null intent gets through the log line above but throws here.
        Intrinsics.checkNotNull(intent);
        // SOS_BUTTON_DOWN and SOS.down are forwarded only with an explicit component. extKey.one
        // is forwarded only on SOTEN_XL01A, where PttChannelKnobReceiverUp in turn ignores it.
        // Every other action posts unconditionally.
        if (!Intrinsics.areEqual(intent.getAction(), "com.ecom.intent.action.SOS_BUTTON_DOWN") || intent.getComponent() != null) {
            if (!Intrinsics.areEqual(intent.getAction(), "android.intent.action.SOS.down") || intent.getComponent() != null) {
                if (!Intrinsics.areEqual(intent.getAction(), "com.android.extKey.one.down") || Intrinsics.areEqual(Build.MODEL, "SOTEN_XL01A")) {
                    EventBus.getDefault().post(new PttSosButtonReceiver.SosEvent());
                }
            }
        }
    }

    public static final class SosPressEvent {
    }

    public static final class SosEvent {
    }
}
