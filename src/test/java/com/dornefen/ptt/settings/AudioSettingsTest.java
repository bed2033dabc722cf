package com.dornefen.ptt.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;

import app.ui.AudioSettingsFragment;

import com.dornefen.ptt.Session;
import com.dornefen.widget.SwitchSetting;
import com.tigoptt.ptt.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

/** J46: the floor-granted tone switch reaches setting 15 and its preference; its icon plays the tone. */
@RunWith(RobolectricTestRunner.class)
public class AudioSettingsTest {
    private final Session s = new Session();

    @After
    public void end() {
        s.end();
    }

    @Test
    public void floorToneSwitchAndTestIcon() throws Exception {
        // The tones are raw resources; the host's media player learns their length here.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(300, 0));
        s.signIn("alice", "secret");
        Screens.open(s, R.id.audioButton);
        SwitchSetting granted = (SwitchSetting) Screens.row(s, R.id.switchFloorGranted);
        assertEquals("Floor granted tone", Screens.title(granted));
        boolean was = granted.getChecked();
        granted.getViewCheckBox().performClick();
        Session.waitUntil(() -> s.lib().getSettings().getBool(15) == !was
                && Screens.prefs(s).getBoolean("FloorGrantedSound", was) == !was);

        if (!granted.getViewCheckBox().isChecked()) granted.getViewCheckBox().performClick();
        assertEquals(View.VISIBLE, granted.getViewImageButton().getVisibility());
        granted.getViewImageButton().performClick();
        Session.settle();
        AudioSettingsFragment audio = (AudioSettingsFragment) s.activity.mCurrentFragment;
        assertTrue(audio.getAudioControl().audioEngine.grantedPlayer.isPlaying());
    }
}
