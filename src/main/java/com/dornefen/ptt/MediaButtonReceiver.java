/*
 * Handles media button broadcasts. The base class always runs first; on API 21 and later nothing
 * more happens. On older versions the KeyEvent is logged and passed to PTTService timers, except
 * while the app is in the foreground during a call. Any exception on this path is logged as a
 * warning and not rethrown.
 */
package com.dornefen.ptt;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.view.KeyEvent;

import app.click.MediaButtonReceiverBase;
import app.status.AppStatus;
import app.attachment.FileLogger;

public class MediaButtonReceiver extends MediaButtonReceiverBase {

    @Override
    public void onReceive(Context context, Intent intent)
    {
        super.onReceive(context, intent);

        // From API 21 only the base class handling applies.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) return;

        String model = Build.MODEL;

        try
        {
            // If the extra is missing, kv is null and getKeyCode below throws, which the catch
            // logs.
            KeyEvent kv = (KeyEvent)intent.getParcelableExtra(Intent.EXTRA_KEY_EVENT);

            FileLogger.info("MediaButtonReceiver", "onReceive model: " + model + ", keyCode: " + kv.getKeyCode() + ", intent: " + intent);

            // leave the media button alone during a call while the app is in front
            if(!AppStatus.isInForeground(context) || !AppStatus.isInCall(context)) {
                // A null PTTService.instance also throws here and ends in the catch.
                PTTService.instance.timers.onMediaButtonEvent(kv);
            }
        }
        catch(Exception e) {
            FileLogger.warn("MediaButtonReceiver", "onReceive error: " + e);
        }
    }
}
