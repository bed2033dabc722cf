/*
 * Receives PackageInstaller status results for an app update. A pending user action starts the
 * system confirmation screen, success is logged, and any other status shows an install failure
 * through PttpLib and logs it. An intent without a status extra is handled as pending user action.
 */
package com.dornefen.ptt;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInstaller;

import app.attachment.FileLogger;

public final class InstallReceiver extends BroadcastReceiver {
    public final String logTag = "InstallReceiver";

    @Override
    public void onReceive(Context context, Intent intent) {
        // The key is PackageInstaller.EXTRA_STATUS; a missing extra falls back to
        // STATUS_PENDING_USER_ACTION.
        int status = intent.getIntExtra("android.content.pm.extra.STATUS",
                PackageInstaller.STATUS_PENDING_USER_ACTION);
        switch (status) {
            case PackageInstaller.STATUS_PENDING_USER_ACTION:
                // The user has to confirm the install.

                Intent confirmationIntent = (Intent) intent.getParcelableExtra(
                        Intent.EXTRA_INTENT);
                if(confirmationIntent != null) {
                    // The confirmation screen is started from a receiver context, so it needs
                    // FLAG_ACTIVITY_NEW_TASK.
                    confirmationIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    context.startActivity(confirmationIntent);
                }
                break;
            case PackageInstaller.STATUS_SUCCESS:
                FileLogger.info(logTag, "update app success");
                break;
            default:
                // The message may be null and then prints as "null"; status 4 with message "bad
                // apk" gives "4 (bad apk)".
                String statusMessage = intent.getStringExtra(
                        PackageInstaller.EXTRA_STATUS_MESSAGE);
                PttpLib.Companion.getInstance(context).showInstallFailed(
                        status + " (" + statusMessage + ")");
                FileLogger.error(logTag, "install error: " + status + " (" + statusMessage + ")");
                break;
        }
    }
}
