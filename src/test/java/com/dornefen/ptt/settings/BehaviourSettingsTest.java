/*
 * Opens the behaviour screen after sign-in and checks the start-on-boot title. It then taps the
 * switch and waits until setting 39 and the AUTOSTART preference have both flipped.
 */
package com.dornefen.ptt.settings;

import static org.junit.Assert.assertEquals;

import com.dornefen.ptt.Session;
import com.dornefen.widget.SwitchSetting;
import com.tigoptt.ptt.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** A behaviour switch reaches its native setting (39) and its preference. */
@RunWith(RobolectricTestRunner.class)
public class BehaviourSettingsTest {
    private final Session s = new Session();

    @After
    public void end() {
        s.end();
    }

    @Test
    public void autoStartSwitchReachesSettingAndPreference() throws Exception {
        s.signIn("alice", "secret");
        Screens.open(s, R.id.behaviourButton);
        SwitchSetting row = (SwitchSetting) Screens.row(s, R.id.autoStartButton);
        assertEquals("Start on boot", Screens.title(row));
        boolean was = row.getChecked();
        row.getViewCheckBox().performClick();
        // Polled because the writes may land after the click returns; was as the preference
        // default makes an absent key count as unchanged.
        Session.waitUntil(() -> s.lib().getSettings().getBool(39) == !was
                && Screens.prefs(s).getBoolean("AUTOSTART", was) == !was);
    }
}
