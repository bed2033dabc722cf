/*
 * Signs alice in, opens the appearance screen and flips the talk-button switch. It then waits
 * until setting 42 and the PttButtonOnScreen preference both hold the opposite of the switch's
 * starting state. Last, it checks that choosing imperial clears setting 65 and choosing metric
 * sets it.
 */
package com.dornefen.ptt.settings;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.dornefen.ptt.Session;
import com.dornefen.widget.SwitchSetting;
import com.tigoptt.ptt.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The talk button switch reaches 42 and its preference; metric/imperial reaches 65. */
@RunWith(RobolectricTestRunner.class)
public class AppearanceSettingsTest {
    private final Session s = new Session();

    @After
    public void end() {
        s.end();
    }

    @Test
    public void talkButtonAndUnits() throws Exception {
        s.signIn("alice", "secret");
        Screens.open(s, R.id.appearanceButton);
        SwitchSetting talk = (SwitchSetting) Screens.row(s, R.id.showTalkButton);
        // The starting state is read, not assumed, so the test works either way; it is also the
        // preference default, so a missing key cannot pass.
        boolean was = talk.getChecked();
        talk.getViewCheckBox().performClick();
        Session.waitUntil(() -> s.lib().getSettings().getBool(42) == !was
                && Screens.prefs(s).getBoolean("PttButtonOnScreen", was) == !was);

        Screens.row(s, R.id.ImperialSystemMode).performClick();
        assertFalse(s.lib().getSettings().getBool(65));
        Screens.row(s, R.id.MetricSystemMode).performClick();
        assertTrue(s.lib().getSettings().getBool(65));
    }
}
