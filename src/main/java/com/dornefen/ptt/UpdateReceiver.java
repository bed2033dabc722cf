/*
 * Logs an update broadcast and at once fires a broadcast PendingIntent aimed at
 * RelaunchAppReceiver, which starts the app again.
 */
package com.dornefen.ptt;

import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import app.attachment.FileLogger;

public final class UpdateReceiver extends BroadcastReceiver {
    public final String TAG = "UpdateReceiver";

    @Override
    public void onReceive(Context context, Intent intent) {
        FileLogger.info(TAG, "apk update received");

        PendingIntent intent1 = PendingIntent.getBroadcast(context, 1,
                new Intent(context, RelaunchAppReceiver.class),
                (Build.VERSION.SDK_INT >= 31) ? 33554432 : 134217728);
        try {
            intent1.send();
        } catch (PendingIntent.CanceledException e) {
            // A cancelled intent surfaces as the original CanceledException. rethrowUnchecked
            // never returns; the throw here only satisfies the compiler.
            throw rethrowUnchecked(e);
        }
    }

    // Rethrows a checked exception unchanged without declaring it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrowUnchecked(Throwable thrown) throws T {
        // The cast to T is erased at run time, so no check happens and the throwable passes
        // through as it is.
        throw (T) thrown;
    }
}
