package com.dornefen.ptt.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.dornefen.ptt.Session;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

/** Signing in as a new user gives Crashlytics the user id, and stores the name the login form fills in next time. */
@RunWith(RobolectricTestRunner.class)
public class AnalyticsUserTest {
    private final Session s = new Session();

    @After
    public void end() {
        s.end();
    }

    @Test
    public void newUserReachesCrashlyticsAndThePreferences() throws Exception {
        s.signIn("carol", "secret");
        assertEquals("carol", Screens.prefs(s).getString("user_name", ""));
        assertTrue(ShadowLog.getLogsForTag("FirebaseCrashlytics").stream().anyMatch(l -> l.msg.equals("user carol")));
    }
}
