package com.dornefen.ptt.talk;

import static org.junit.Assert.assertTrue;

import android.media.VolumeProvider;
import android.view.KeyEvent;

import com.dornefen.ptt.PttpTalkburstTakenEvent;
import com.dornefen.ptt.Session;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

/** Talking with the configured PTT key, the wired-headset key and the media session's volume keys. */
@RunWith(RobolectricTestRunner.class)
public class KeyTest extends CallWithBob {
    private void key(int action, int code) {
        s.activity.dispatchKeyEvent(new KeyEvent(action, code));
    }

    @Test
    public void theConfiguredKeysTakeAndReleaseTheFloor() throws Exception {
        int ptt = s.lib().getPreferences().getPttButtonKeyCode(); // this model's default PTT key
        // hold to talk
        key(KeyEvent.ACTION_DOWN, ptt);
        taken();
        key(KeyEvent.ACTION_UP, ptt);
        idle();
        // sticky (PTT_SINGLE_PRESS), as the device settings screen saves it and reloads the keys
        s.lib().getPreferences().preferences.edit().putBoolean("PTT_SINGLE_PRESS", true).commit();
        s.service.get().timers.reload();
        key(KeyEvent.ACTION_DOWN, ptt);
        key(KeyEvent.ACTION_UP, ptt);
        taken();
        Session.settle();
        assertTrue(lastAtBob() instanceof PttpTalkburstTakenEvent);
        key(KeyEvent.ACTION_DOWN, ptt);
        idle();
        // the wired headset's key (HEADSETHOOK, press once to start and once to stop)
        key(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_HEADSETHOOK);
        taken();
        key(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_HEADSETHOOK);
        idle();
        // the volume key as the media session's remote volume provider receives it in the background
        VolumeProvider volume = ReflectionHelpers.getField(s.service.get().keepAlive.mediaSession.getMediaSession(), "mVolumeProvider");
        volume.onAdjustVolume(ptt == KeyEvent.KEYCODE_VOLUME_UP ? 1 : -1);
        taken();
        volume.onAdjustVolume(0);
        idle();
    }
}
