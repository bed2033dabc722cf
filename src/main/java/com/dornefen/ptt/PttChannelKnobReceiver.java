/*
 * Receives channel-knob broadcasts for the actions in knobActions and posts each knob position as
 * a ChannelKnobEvent. PTTService compares that position with the previous one to pick the next or
 * the previous channel.
 */
package com.dornefen.ptt;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;

import app.attachment.FileLogger;

import org.greenrobot.eventbus.EventBus;

public class PttChannelKnobReceiver extends BroadcastReceiver {
    /**
     * A non-static inner class, so each instance needs an enclosing receiver, which onReceive
     * supplies.
     */
    public class ChannelKnobEvent {
        public int frequency;

        public ChannelKnobEvent(int frequency) {
            this.frequency = frequency;
        }
    }

    public String[] knobActions = {
            "com.dfl.knob"
    };

    /**
     * Registers this same receiver once for each action in knobActions; with the single entry,
     * that is one registration.
     */
    public void registerActions(final Context context) {
        for (String action : knobActions) {
            final IntentFilter filter = new IntentFilter(action);
            context.registerReceiver(this, filter);
        }
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        FileLogger.info("PttChannelKnobReceiver", String.format("onReceive model: %s  action: %s intent: %s", android.os.Build.MODEL, action, intent.toString()));

        // Intents without an action are ignored.
        if (action == null)
            return;

        Bundle bundle;
        bundle = intent.getExtras();
        if (bundle != null) {
            // getInt returns 0 when the extra is missing, so such a broadcast still posts
            // frequency 0; an intent with no extras at all posts nothing.
            int frequency = bundle.getInt("frequencyNum");
            EventBus.getDefault().post(new ChannelKnobEvent(frequency));
        }
    }
}
