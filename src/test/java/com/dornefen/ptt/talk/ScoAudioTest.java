/*
 * With the floor taken, SCO audio state broadcasts are sent and settled. After the connect and
 * again after the disconnect, the audio manager's SCO flag and the audio engine's speaker mode are
 * checked.
 */
package com.dornefen.ptt.talk;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.media.AudioManager;
import android.view.MotionEvent;

import com.dornefen.ptt.Session;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The Bluetooth headset's SCO audio link routes the call's audio to it and back to the speaker. */
@RunWith(RobolectricTestRunner.class)
public class ScoAudioTest extends CallWithBob {
    /**
     * Broadcasts a SCO state change and settles, so the receiver has run before the caller
     * asserts.
     */
    private void sco(int state) throws InterruptedException {
        s.app.sendBroadcast(new Intent(AudioManager.ACTION_SCO_AUDIO_STATE_UPDATED).putExtra(AudioManager.EXTRA_SCO_AUDIO_STATE, state));
        Session.settle();
    }

    @Test
    public void scoAudioStateRoutesTheAudio() throws Exception {
        touch(MotionEvent.ACTION_DOWN, 1);
        taken();
        AudioManager audio = s.app.getSystemService(AudioManager.class);
        sco(AudioManager.SCO_AUDIO_STATE_CONNECTED);
        // After the connect, SCO is on and speaker mode is off. The two flags move in opposite
        // directions, so both are checked after each broadcast.
        assertTrue(audio.isBluetoothScoOn());
        assertFalse(s.lib().getAudioControl().audioEngine.speakerMode);
        sco(AudioManager.SCO_AUDIO_STATE_DISCONNECTED);
        assertFalse(audio.isBluetoothScoOn());
        assertTrue(s.lib().getAudioControl().audioEngine.speakerMode);
    }
}
