/*
 * Forwards a key event carried in an explicit broadcast to the shared PTT button controller
 * through the default EventBus. After the base class handles the intent, onReceive reads the
 * KEY_EVENT extra and copies the single-press preference onto the controller from AudioRoute. It
 * then posts a ControllerWrapper for KeyEvent.ACTION_DOWN (0), or a ControllerRef for any other
 * key action.
 */
package com.dornefen.ptt;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.KeyEvent;

import app.attachment.FileLogger;
import app.click.AudioRoute;
import app.click.PttCyrusReceiverBase;
import app.click.PttPreferences;

import org.greenrobot.eventbus.EventBus;

public class PttCyrusReceiver extends PttCyrusReceiverBase {
    /**
     * Must be assigned before the first broadcast, since onReceive reads it whenever a key event
     * is present.
     */
    public PttPreferences preferences;

    @Override
    public void onReceive(Context context, Intent intent) {
        super.onReceive(context, intent);
        String action = intent.getAction();
        FileLogger.info("PttCyrusReceiver", String.format("onReceive model: %s  action: %s intent: %s", Build.MODEL, action, intent.toString()));
        // Implicit broadcasts with no component, and intents without extras or without a key
        // event, are logged and then ignored.
        if (intent.getComponent() != null) {
            Bundle extras = intent.getExtras();
            if (extras != null) {
                KeyEvent keyEvent = (KeyEvent) extras.get("android.intent.extra.KEY_EVENT");
                if (keyEvent != null) {
                    PttButtonController buttonController = AudioRoute.getController();
                    buttonController.singlePressMode = this.preferences.isPttSinglePress();
                    if (keyEvent.getAction() == 0) {
                        EventBus.getDefault().post(new PttButtonController.ControllerWrapper(buttonController));
                    } else {
                        EventBus.getDefault().post(new PttButtonController.ControllerRef(buttonController));
                    }
                }
            }
        }
    }
}
