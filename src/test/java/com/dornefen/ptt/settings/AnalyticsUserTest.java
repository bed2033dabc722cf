package com.dornefen.ptt.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.EditText;

import com.dornefen.ptt.Session;
import com.tigoptt.ptt.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

/** J75: signing in as a new user gives Crashlytics the user id, stores the name, and fills the login form next time. */
@RunWith(RobolectricTestRunner.class)
public class AnalyticsUserTest {
    private final Session s = new Session();

    @After
    public void end() {
        s.end();
    }

    @Test
    public void newUserReachesCrashlyticsAndTheLoginForm() throws Exception {
        s.signIn("carol", "secret");
        assertEquals("carol", Screens.prefs(s).getString("user_name", ""));
        assertTrue(ShadowLog.getLogsForTag("FirebaseCrashlytics").stream().anyMatch(l -> l.msg.equals("user carol")));

        s.activity.setMode(2);
        Session.settle();
        assertEquals("carol", ((EditText) Screens.row(s, R.id.initial_username)).getText().toString());
    }
}
