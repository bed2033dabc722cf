package com.dornefen.ptt;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AutoConnectTest {
    /**
     * The user signs in through the login form; on the next start, with the engine's own
     * settings gone, the engine signs in the user the app remembers, with no tap, and names the device to the server.
     */
    @Test
    public void theEngineSignsInTheRememberedUserWithoutATap() throws Exception {
        Session s = new Session();
        s.signIn("alice", "secret");
        s.end();
        assertTrue(new File(s.app.getFilesDir(), "libpttp.ini").delete());

        s.service = Robolectric.buildService(PTTService.class).create().startCommand(0, 1);
        Session.waitUntil(() -> s.lib().isSipConnected());
        PttpSettings settings = s.lib().getSettings();
        assertEquals("alice", settings.getString(22));
        assertTrue(settings.getString(10), settings.getString(10).startsWith("Android-nimbus Android/"));
        s.end();
    }
}
