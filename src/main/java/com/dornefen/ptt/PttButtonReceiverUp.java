/*
 * Turns a PTT release broadcast into a ControllerRef event for PTTService, which releases the
 * floor only when single-press mode is off.
 */
package com.dornefen.ptt;

import android.content.Context;
import android.content.Intent;

import app.click.AudioRoute;
import app.click.PttButtonUpReceiverBase;
import app.click.PttPreferences;

import app.attachment.FileLogger;

import org.greenrobot.eventbus.EventBus;

public class PttButtonReceiverUp extends PttButtonUpReceiverBase {

    public PttPreferences buttonSource;

    @Override
    public void onReceive(Context context, Intent intent) {
        super.onReceive(context, intent);
        String action = intent.getAction();

        FileLogger.info("PttButtonReceiverUp", String.format("onReceive model: %s  action: %s intent: %s", android.os.Build.MODEL, action, intent.toString()));

        final PttButtonController buttonEvent = AudioRoute.getController();
        // The preference is copied on every broadcast, so release handling follows the current
        // setting.
        buttonEvent.singlePressMode = buttonSource.isPttSinglePress();
        EventBus.getDefault().post(new PttButtonController.ControllerRef(buttonEvent));
    }
}
