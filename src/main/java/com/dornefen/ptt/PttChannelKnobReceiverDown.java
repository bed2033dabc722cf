/*
 * Turns hardware channel-down broadcasts from a range of device models into a ChannelDownEvent on
 * the default EventBus. registerActions subscribes this one receiver instance to each action
 * string in actions, with one IntentFilter per action, so it must be called with a Context before
 * any broadcast can arrive. onReceive logs every broadcast, picks an UpdateController subclass by
 * Build.MODEL, attaches it to the Context, and then decides whether to post the event.
 */
package com.dornefen.ptt;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;

import app.attachment.FileLogger;
import app.led.AutoUpdateController;
import app.led.DialogUpdateController;
import app.led.IntentLedController;
import app.led.LedDisplayController;
import app.led.LedNotifier;
import app.led.PlainUpdateController;
import app.led.PttpAutoUpdateController;
import app.led.SilentUpdateController;
import app.led.StatusLedController;
import app.led.SysfsLedController;
import app.led.ToastUpdateController;
import app.led.UpdateController;

import kotlin.jvm.internal.Intrinsics;

import org.greenrobot.eventbus.EventBus;

public class PttChannelKnobReceiverDown extends BroadcastReceiver {
    /**
     * Action strings this receiver listens for. registerActions reads the array when it is called,
     * so entries changed afterwards are not registered unless it is called again.
     */
    public String[] actions = {"com.ruggear.intent.action.PTT.CHANNEL.next", "unipro.hotkey.vb.down", "android.intent.action.pttDown.down", "com.android.extKey.two.down", "android.intent.action.CHANNELDOWN.down", "com.android.action.KEYCODE_FORWARD_NEW", "android.intent.action.CHANNELDOWN", "com.ainawireless.intent.action.BTN2_DOWN", "android.intent.action.KNOB_PLUS", "android.intent.action.CHANNEL.next"};

    public void registerActions(Context context) {
        for (String action : this.actions) {
            // Because the same receiver is registered once per action, a single
            // unregisterReceiver(this) removes all of these filters together.
            context.registerReceiver(this, new IntentFilter(action));
        }
    }

    @Override // android.content.BroadcastReceiver
    public void onReceive(Context app, Intent intent) {
        String action = intent.getAction();
        FileLogger.info("PttChannelKnobReceiverDown", String.format("onReceive model: %s  action: %s intent: %s", Build.MODEL, action, intent.toString()));
        // Broadcasts without an action are logged above and then dropped.
        if (action == null) {
            return;
        }
        String deviceModel = Build.MODEL;
        Intrinsics.checkNotNullParameter(app, "app");
        UpdateController updateController = null;
        if (deviceModel != null) {
            // Maps the exact model string to a controller, and several models share a case. A
            // model not listed here, or a null model, falls through to the plain UpdateController
            // below.
            switch (deviceModel) {
                case "JIANXUN JX-600":
                    updateController = new AutoUpdateController();
                    break;
                case "TELO_TE390":
                case "TELO_TE390_G":
                    updateController = new ToastUpdateController();
                    break;
                case "toronto_sd7":
                    updateController = new LedDisplayController();
                    break;
                case "E550":
                    updateController = new DialogUpdateController();
                    break;
                case "E980":
                    updateController = new PlainUpdateController();
                    break;
                case "N50A":
                    updateController = new PttpAutoUpdateController();
                    break;
                case "N56A":
                case "N57A":
                case "N58A":
                case "N59A":
                    updateController = new LedNotifier();
                    break;
                case "T520":
                case "T620":
                    updateController = new IntentLedController();
                    break;
                case "T780":
                    updateController = new SilentUpdateController();
                    break;
                case "T522A":
                case "tvh30_39t512":
                    updateController = new SysfsLedController();
                    break;
                case "SOTEN_XL01A":
                    updateController = new StatusLedController();
                    break;
                default:
                    break;
            }
        }
        if (updateController == null) {
            updateController = new UpdateController();
        }
        // The controller is attached before the filters below, so it is attached even for
        // broadcasts that end up dropped.
        updateController.attach(app);
        // On models mapped to SysfsLedController (T522A, tvh30_39t512), the extKey.two down action
        // is ignored and no event is posted.
        if (action.equals("com.android.extKey.two.down") && (updateController instanceof SysfsLedController)) {
            return;
        }
        // CHANNEL.next is forwarded only when the intent names an explicit component, and every
        // other action is forwarded unconditionally. For example, an implicit CHANNEL.next
        // broadcast with getComponent() null posts nothing.
        if (!action.equals("android.intent.action.CHANNEL.next") || intent.getComponent() != null) {
            EventBus.getDefault().post(new ChannelDownEvent());
        }
    }

    /**
     * Marker event with no fields, so subscribers react to its type alone.
     */
    public static class ChannelDownEvent {
    }
}
