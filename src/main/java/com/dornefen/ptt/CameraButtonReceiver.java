/*
 * Reacts to the camera button broadcast by bringing PTTActivity up when the app is not already in
 * the foreground. It logs each call and ends an ordered broadcast so that later receivers do not
 * get it.
 */
package com.dornefen.ptt;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import app.status.AppStatus;
import app.attachment.FileLogger;

public class CameraButtonReceiver extends BroadcastReceiver {

    public CameraButtonReceiver() {
    }

    @Override
    public void onReceive(Context context, Intent intent)
    {
		FileLogger.debug("CameraButtonReceiver", "onReceive");

        // Ends an ordered broadcast here, so receivers of lower priority do not see it.
        this.abortBroadcast();

        if(AppStatus.isInForeground(context)) {
			FileLogger.debug("CameraButtonReceiver", "already in foreground");
            return;
        }

		Intent i = new Intent(context, PTTActivity.class);
		// A BroadcastReceiver context has no activity task, so the start needs
		// FLAG_ACTIVITY_NEW_TASK.
		i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(i);
    }

}
