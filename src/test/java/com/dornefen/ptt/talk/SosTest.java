/*
 * Turns on settings 72 and 27, waits for presence support and sets presence status 3. It then
 * sends the SOS key broadcast twice, expecting status 4 with the emergency notification icon and
 * then status 3 with the online icon again.
 */
package com.dornefen.ptt.talk;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.dornefen.ptt.Session;
import com.tigoptt.ptt.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The SOS key toggles emergency presence (with the provider's settings 72 and 27 on). */
@RunWith(RobolectricTestRunner.class)
public class SosTest extends CallWithBob {
    /**
     * Reads the resource id of the small icon on the last foreground notification, which the
     * assertions compare against the status icons.
     */
    private int statusIcon() {
        return shadowOf(s.service.get()).getLastForegroundNotification().getSmallIcon().getResId();
    }

    @Test
    public void theSosKeyTogglesEmergencyPresence() throws Exception {
        s.lib().getSettings().setBool(72, true);
        s.lib().getSettings().setBool(27, true);
        // The status is only set once presence is reported as supported.
        Session.waitUntil(() -> s.lib().isPresenceSupported()); // the app keeps setting 27 as presence_support
        s.lib().setPresenceStatus(3);
        // Waits for status 3 to be in place, so the key's toggle starts from a known status.
        Session.waitUntil(() -> s.lib().getPresenceStatus() == 3);
        s.app.sendBroadcast(new Intent("com.runbo.sos.key.down"));
        Session.waitUntil(() -> s.lib().getPresenceStatus() == 4);
        assertEquals(R.drawable.notification_status_emergency, statusIcon());
        s.app.sendBroadcast(new Intent("com.runbo.sos.key.down"));
        Session.waitUntil(() -> s.lib().getPresenceStatus() == 3);
        assertEquals(R.drawable.notification_status_online, statusIcon());
    }
}
