/*
 * Signs alice in and checks that settings travel both ways. Flipping native boolean 31 must show
 * up as the flipped AUTOCONNECT value in the DornefenPTT preferences, and at least one local
 * UPDATE_UI broadcast must follow. Committing jitter as 321 to the preferences must then appear in
 * the natives map that StandIn.get returns for the signed-in core.
 */
package com.dornefen.ptt;

import static org.junit.Assert.assertEquals;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import java.util.concurrent.atomic.AtomicInteger;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * A native setting reaches its preference and the screens are told (UPDATE_UI); a transport
 * preference reaches the native library.
 */
@RunWith(RobolectricTestRunner.class)
public class SettingsPlumbingTest {
    private final Session s = new Session();

    @After
    public void end() {
        s.end();
    }

    @Test
    public void settingsFlowBothWays() throws Exception {
        s.signIn("alice", "secret");
        SharedPreferences prefs = s.app.getSharedPreferences("DornefenPTT", Context.MODE_PRIVATE);
        AtomicInteger updates = new AtomicInteger();
        // Registered before anything changes, so no UPDATE_UI broadcast can be missed.
        LocalBroadcastManager.getInstance(s.app).registerReceiver(new BroadcastReceiver() {
            @Override public void onReceive(Context c, Intent i) {
                updates.incrementAndGet();
            }
        }, new IntentFilter("UPDATE_UI"));

        boolean was = s.lib().getSettings().getBool(31);
        s.lib().getSettings().setBool(31, !was);
        // Defaulting to was means the wait passes only once the preference really holds the new
        // value, not when the key is merely absent.
        Session.waitUntil(() -> prefs.getBoolean("AUTOCONNECT", was) == !was && updates.get() > 0);

        prefs.edit().putInt("jitter", 321).commit();
        StandIn.Client core = StandIn.get(pttp.getRef(s.lib().getPttp()));
        Session.waitUntil(() -> Integer.valueOf(321).equals(core.natives.get("jitter")));
    }
}
