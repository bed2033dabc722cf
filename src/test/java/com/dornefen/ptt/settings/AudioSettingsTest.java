package com.dornefen.ptt.settings;

import static org.junit.Assert.assertEquals;

import android.view.View;

import com.dornefen.ptt.Session;
import com.dornefen.widget.SwitchSetting;
import com.tigoptt.ptt.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** J46: the floor-granted tone switch reaches setting 15 and its preference; its test icon is shown. */
@RunWith(RobolectricTestRunner.class)
public class AudioSettingsTest {
    private final Session s = new Session();

    @After
    public void end() {
        s.end();
    }

    @Test
    public void floorToneSwitchAndItsTestIcon() throws Exception {
        s.signIn("alice", "secret");
        Screens.open(s, R.id.audioButton);
        SwitchSetting granted = (SwitchSetting) Screens.row(s, R.id.switchFloorGranted);
        assertEquals("Floor granted tone", Screens.title(granted));
        boolean was = granted.getChecked();
        granted.getViewCheckBox().performClick();
        Session.waitUntil(() -> s.lib().getSettings().getBool(15) == !was
                && Screens.prefs(s).getBoolean("FloorGrantedSound", was) == !was);
        // The tone's test icon is shown, so it can be tapped.
        assertEquals(View.VISIBLE, granted.getViewImageButton().getVisibility());
    }
}
