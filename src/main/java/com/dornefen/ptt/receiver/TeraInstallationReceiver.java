/*
 * Logs the install result code carried by a single broadcast action, once register has attached
 * this receiver to a context.
 */
package com.dornefen.ptt.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import app.attachment.FileLogger;

public final class TeraInstallationReceiver extends BroadcastReceiver {
    public final void register(Context context) {
        // Receives only broadcasts with this one action string, for as long as the given context
        // keeps the registration.
        context.registerReceiver(this, new IntentFilter("com.rich.action_INSTALLER_APK_RESULT_INTERFACE_SET"));
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        Integer code = null;
        if (intent != null) {
            // Uses -1 when the extra is missing; a null intent leaves the code null, so the log
            // shows "null".
            code = intent.getIntExtra("com.rich.extra_INSTALLE_RRESULT_INTERFACE_SET_STATE", -1);
        }
        FileLogger.info("TeraInstallationReceiver", "resultCode: " + code);
    }
}
