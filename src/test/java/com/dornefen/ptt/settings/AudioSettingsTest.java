package com.dornefen.ptt.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.media.MediaPlayer;
import android.view.View;

import com.dornefen.ptt.Session;
import com.dornefen.widget.SliderSetting;
import com.dornefen.widget.SwitchSetting;
import com.tigoptt.ptt.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;

/** The floor-granted tone switch reaches setting 15 and its preference; its test icon plays the tone; the gain sliders' range. */
@RunWith(RobolectricTestRunner.class)
public class AudioSettingsTest {
    private final Session s = new Session();

    @After
    public void end() {
        s.end();
    }

    @Test
    public void floorToneSwitchAndItsTestIcon() throws Exception {
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(300, 0)); // the tones' length
        s.signIn("alice", "secret");
        Screens.open(s, R.id.audioButton);
        SwitchSetting granted = (SwitchSetting) Screens.row(s, R.id.switchFloorGranted);
        assertEquals("Floor granted tone", Screens.title(granted));
        boolean was = granted.getChecked();
        granted.getViewCheckBox().performClick();
        Session.waitUntil(() -> s.lib().getSettings().getBool(15) == !was
                && Screens.prefs(s).getBoolean("FloorGrantedSound", was) == !was);
        // The tone's test icon is shown, and its first tap plays the tone (no talk press before).
        assertEquals(View.VISIBLE, granted.getViewImageButton().getVisibility());
        granted.getViewImageButton().performClick();
        MediaPlayer tone = s.lib().getAudioControl().audioEngine.grantedPlayer;
        assertTrue(tone != null && tone.isPlaying());
        // The gain sliders end at the 20 dB that the gains are capped at.
        assertEquals(20, ((SliderSetting) Screens.row(s, R.id.sliderAmplifyPlaybackVolume)).getMax());
        assertEquals(20, ((SliderSetting) Screens.row(s, R.id.sliderAmplifyRecordingVolume)).getMax());
    }
}
