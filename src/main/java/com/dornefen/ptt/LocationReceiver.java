package com.dornefen.ptt;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import vb.s_2;

/**
 * Converts the providers-changed broadcast into a ProvidersChanged event.
 */
public final class LocationReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        if (s_2.c(intent.getAction(), "android.location.PROVIDERS_CHANGED")) {
            wb.b_2.b().f(new ProvidersChanged());
        }
    }

    /**
     * Carries no data; only its type is posted.
     */
    public static final class ProvidersChanged {}
}
