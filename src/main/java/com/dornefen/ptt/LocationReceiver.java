/*
 * Forwards location provider change broadcasts to the default EventBus as a ProvidersChanged
 * event.
 */
package com.dornefen.ptt;

import org.greenrobot.eventbus.EventBus;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import kotlin.jvm.internal.Intrinsics;

public final class LocationReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        // Intrinsics.areEqual handles null, so an intent with no action posts nothing.
        if (Intrinsics.areEqual(intent.getAction(), "android.location.PROVIDERS_CHANGED")) {
            EventBus.getDefault().post(new ProvidersChanged());
        }
    }

    /**
     * Carries no data; subscribers only learn that providers changed.
     */
    public static final class ProvidersChanged {}
}
