/*
 * Mirrors the channel-down receiver for the opposite direction. registerActions subscribes this
 * instance to each listed action, and onReceive logs the broadcast and posts a ChannelUpEvent on
 * the default EventBus unless one of the filters below drops it.
 */
package com.dornefen.ptt;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;

import app.attachment.FileLogger;

import org.greenrobot.eventbus.EventBus;

public class PttChannelKnobReceiverUp extends BroadcastReceiver {
    public String[] actions = {"com.ruggear.intent.action.PTT.CHANNEL.prev", "unipro.hotkey.sos.down", "android.intent.action.pttUp.down", "com.android.extKey.one.down", "android.intent.action.CHANNELUP.down", "com.android.action.KEYCODE_BACKWARD", "android.intent.action.CHANNELUP", "com.ainawireless.intent.action.BTN1_DOWN", "android.intent.action.KNOB_MINUS", "android.intent.action.CHANNEL.prev"};

    public void registerActions(Context context) {
        for (String action : this.actions) {
            context.registerReceiver(this, new IntentFilter(action));
        }
    }

    @Override // android.content.BroadcastReceiver
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        FileLogger.info("PttChannelKnobReceiverUp", String.format("onReceive model: %s  action: %s intent: %s", Build.MODEL, action, intent.toString()));
        if (action == null) {
            return;
        }
        // On SOTEN_XL01A the extKey.one action is skipped here, and PttSosButtonReceiver turns
        // that same action into an SOS event only on that model.
        if (!action.equals("com.android.extKey.one.down") || !Build.MODEL.equals("SOTEN_XL01A")) {
            // CHANNEL.prev must carry an explicit component to be forwarded, while the other
            // actions need none.
            if (!action.equals("android.intent.action.CHANNEL.prev") || intent.getComponent() != null) {
                EventBus.getDefault().post(new ChannelUpEvent());
            }
        }
    }

    public static class ChannelUpEvent {
    }
}
