/*
 * Drives the login screen under a licence, reads the partner label, taps it and checks the info
 * text on the partner screen that opens. A new Session is built for each test instance and ended
 * after each test.
 */
package com.dornefen.ptt.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.TextView;

import app.ui.PartnerFragment;

import com.dornefen.ptt.Session;
import com.tigoptt.ptt.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The partner label on the login form shows a text and opens the licence's partner, the default one for an unknown name. */
@RunWith(RobolectricTestRunner.class)
public class PartnerTest {
    /**
     * JUnit creates a new instance for each test, so each test gets its own Session.
     */
    private final Session s = new Session();

    /**
     * Runs after each test, whether it passed or failed.
     */
    @After
    public void end() {
        s.end();
    }

    @Test
    public void partnerScreenShowsTheDefaultPartner() throws Exception {
        // Set before loginScreen, so the login screen opens with a licence already in place.
        Screens.licensed();
        s.loginScreen();
        TextView label = (TextView) Screens.row(s, R.id.partner_click);
        assertEquals(View.VISIBLE, label.getVisibility());
        assertEquals(s.app.getString(R.string.Initial_Partner), label.getText().toString());
        // The tap should replace the current fragment with the partner screen, which shows the
        // default partner's info text.
        Screens.tap(s, R.id.partner_click);
        assertTrue(s.activity.mCurrentFragment instanceof PartnerFragment);
        assertEquals(s.app.getString(R.string.Partner_Dornefen_Info),
                ((TextView) Screens.row(s, R.id.partner_info)).getText().toString());
    }
}
