package com.dornefen.ptt.talk;

import static org.junit.Assert.assertNotSame;

import android.content.Intent;
import android.media.AudioRecord;
import android.media.session.MediaSessionManager.RemoteUserInfo;
import android.view.KeyEvent;
import android.view.MotionEvent;

import com.dornefen.ptt.Session;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

/** Plugging a wired headset restarts the audio engine and gives its button to the media session. */
@RunWith(RobolectricTestRunner.class)
public class HeadsetTest extends CallWithBob {
    @Test
    public void pluggingAHeadsetRestartsTheAudioEngine() throws Exception {
        touch(MotionEvent.ACTION_DOWN, 1); // the first press starts the audio engine
        taken();
        touch(MotionEvent.ACTION_UP, 1);
        idle();
        AudioRecord before = s.lib().getAudioControl().audioEngine.recorder.audioRecord;
        s.app.sendBroadcast(new Intent(Intent.ACTION_HEADSET_PLUG).putExtra("state", 1).putExtra("microphone", 1).putExtra("name", "h"));
        Session.settle();
        assertNotSame(before, s.lib().getAudioControl().audioEngine.recorder.audioRecord);
        // the headset's button reaches the floor through the rebuilt media session, handed over
        // as the system's media-button dispatch hands it to the session
        Intent button = new Intent(Intent.ACTION_MEDIA_BUTTON)
                .putExtra(Intent.EXTRA_KEY_EVENT, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_HEADSETHOOK));
        ReflectionHelpers.callInstanceMethod(s.service.get().keepAlive.mediaSession.getMediaSession(), "dispatchMediaButton",
                ClassParameter.from(RemoteUserInfo.class, new RemoteUserInfo("android", 0, 1000)),
                ClassParameter.from(Intent.class, button));
        taken();
    }
}
