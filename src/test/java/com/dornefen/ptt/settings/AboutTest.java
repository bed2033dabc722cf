/*
 * Signs alice in, opens drawer item 3 through Screens and checks the About screen's version text
 * and that the report-issue button is gone.
 */
package com.dornefen.ptt.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.TextView;

import app.ui.AboutFragment;

import com.dornefen.ptt.Session;
import com.tigoptt.ptt.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Drawer → About shows the app's version; the report button belongs to the login variant only. */
@RunWith(RobolectricTestRunner.class)
public class AboutTest {
    private final Session s = new Session();

    /**
     * Runs after each test even when an assertion fails, so the session always ends.
     */
    @After
    public void end() {
        s.end();
    }

    @Test
    public void aboutShowsTheVersion() throws Exception {
        s.signIn("alice", "secret");
        Screens.drawer(s, 3);
        assertTrue(s.activity.mCurrentFragment instanceof AboutFragment);
        assertEquals("Version 1.0", ((TextView) Screens.row(s, R.id.version)).getText().toString());
        assertEquals(View.GONE, Screens.row(s, R.id.reportIssueButton).getVisibility());
    }
}
