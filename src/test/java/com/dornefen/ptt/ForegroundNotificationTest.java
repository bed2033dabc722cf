/*
 * Signs alice in and reads the service's last foreground notification through the shadow. Once its
 * title shows no active calls, it must use the "service" channel, be ongoing and open PTTActivity.
 * After the SIP service is disconnected through the native module, the title must change to the
 * disconnected string. title returns an empty string while no notification exists, so waitUntil
 * can poll before the service posts one.
 */
package com.dornefen.ptt;

import static com.dornefen.ptt.Session.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;

import com.tigoptt.ptt.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The service's ongoing notification follows the connection and opens the app. */
@RunWith(RobolectricTestRunner.class)
public class ForegroundNotificationTest {

    @Test
    public void itShowsTheStateAndOpensTheApp() throws Exception {
        Session s = new Session();
        s.signIn("alice", "secret");
        waitUntil(() -> title(s).equals(s.app.getString(R.string.Calls_NoActiveCalls)));
        Notification n = shadowOf(s.service.get()).getLastForegroundNotification();
        assertEquals("service", n.getChannelId());
        // Checks the ongoing flag bit rather than comparing the whole flags value.
        assertTrue((n.flags & Notification.FLAG_ONGOING_EVENT) != 0);
        assertEquals(PTTActivity.class.getName(), shadowOf(n.contentIntent).getSavedIntent().getComponent().getClassName());

        // The server drops alice.
        PttpSipService sip = s.lib().getPttp().getSipService();
        PttpModuleJNI.PttpSipService_disconnect(sip.swigCPtr, sip);
        waitUntil(() -> title(s).equals(s.app.getString(R.string.PTTService_Disconnected)));
        s.end();
    }

    private static String title(Session s) {
        Notification n = shadowOf(s.service.get()).getLastForegroundNotification();
        // String.valueOf turns a missing title into the text "null", which matches neither
        // expected string.
        return n == null ? "" : String.valueOf(n.extras.getCharSequence(Notification.EXTRA_TITLE));
    }
}
