/*
 * Starts the app's own launch activity from the receiving context on every broadcast it gets.
 * UpdateReceiver sends it such a broadcast after an update.
 */
package com.dornefen.ptt;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import kotlin.jvm.internal.Intrinsics;

public final class RelaunchAppReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        Intrinsics.checkNotNullParameter(context, "context");
        Intrinsics.checkNotNullParameter(intent, "intent");
        // The launch intent is looked up in the package manager by the application's package name.
        context.startActivity(
                context.getPackageManager().getLaunchIntentForPackage(
                        context.getApplicationContext().getPackageName()));
    }
}
