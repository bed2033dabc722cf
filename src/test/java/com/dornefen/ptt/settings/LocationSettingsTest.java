package com.dornefen.ptt.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.dornefen.ptt.PttpSettings;
import com.dornefen.ptt.Session;
import com.dornefen.widget.SwitchSetting;
import com.tigoptt.ptt.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Location sharing (13) and the high quality (59, the value of 47) are stored when the screen is left. */
@RunWith(RobolectricTestRunner.class)
public class LocationSettingsTest {
    private final Session s = new Session();

    @After
    public void end() {
        s.end();
    }

    @Test
    public void sharingAndQualityAreStoredOnLeaving() throws Exception {
        s.signIn("alice", "secret");
        // The library's own quality names (47-49) and quality (59) are in place.
        PttpSettings settings = s.lib().getSettings();
        settings.setBool(13, false);
        Screens.open(s, R.id.locationButton);
        SwitchSetting sharing = (SwitchSetting) Screens.row(s, R.id.presence_location_checkbox);
        assertEquals("Share location", Screens.title(sharing));
        sharing.getViewCheckBox().performClick();
        Screens.row(s, R.id.radio_button_high).performClick();
        Screens.back(s);
        assertTrue(settings.getBool(13));
        assertEquals("High", settings.getString(59));
    }
}
