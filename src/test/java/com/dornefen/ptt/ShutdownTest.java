/*
 * Signs alice in, broadcasts ACTION_SHUTDOWN, and expects the SIP connection to drop and the
 * running PTTService to have stopped itself.
 */
package com.dornefen.ptt;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ShutdownTest {
    /** When the phone shuts down, the signed-in client leaves the server and the service stops. */
    @Test
    public void shuttingThePhoneDownSignsOutAndStopsTheService() throws Exception {
        Session s = new Session();
        s.signIn("alice", "secret");
        PTTService running = s.service.get();

        s.app.sendBroadcast(new Intent(Intent.ACTION_SHUTDOWN));
        Session.waitUntil(() -> !s.lib().isSipConnected());
        // Checked only after the disconnect is seen, so the stop has had the same time to happen.
        assertTrue(shadowOf(running).isStoppedBySelf());
        s.end();
    }
}
