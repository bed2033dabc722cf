/*
 * Bob takes the floor, sends a steady tone for about half a second and stops. Once bob sees the
 * floor idle again, the path of the last audio alice received is read through the native call and
 * checked to be a file. A replay broadcast must then make the track player play, with that file as
 * its data source. The provider hook runs before sign-in, so the storage state and media info are
 * in place before the call starts.
 */
package com.dornefen.ptt.talk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Environment;

import app.click.TrackControl;

import com.dornefen.ptt.PttpTalkburstGrantedEvent;
import com.dornefen.ptt.PttpTalkburstIdleEvent;
import com.dornefen.ptt.Session;
import com.dornefen.ptt.pttp;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

/** The replay key plays the last audio received in the active call again. */
@RunWith(RobolectricTestRunner.class)
public class ReplayTest extends CallWithBob {
    @Override
    protected void provider(Session.Other bob) {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED); // voice recordings are kept
        // Every media source reports a duration of 1000 ms with no preparation delay, so the
        // shadow player can prepare and play the recording.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
    }

    @Test
    public void theReplayKeyPlaysTheLastReceivedAudio() throws Exception {
        bob.core.audioSource = (ms, rate) -> {
            // The sample count for ms milliseconds at the given rate; for example, 20 ms at 8000
            // Hz gives 8000 * 20 / 1000 = 160 samples, all at amplitude 3000.
            short[] tone = new short[rate * ms / 1000];
            Arrays.fill(tone, (short) 3000);
            return tone;
        };
        // Counts the idle events bob already holds, so the wait below needs a new idle event and
        // cannot match an earlier one.
        int idles = (int) bob.events.stream().filter(e -> e instanceof PttpTalkburstIdleEvent).count();
        pttp.talkRequest(bob.core, pttp.getRef(bob.core));
        Session.waitUntil(() -> bob.saw(PttpTalkburstGrantedEvent.class));
        // Bob talks for half a second so that audio reaches alice before the stop.
        Thread.sleep(500); // bob speaks
        pttp.talkStop(bob.core, pttp.getRef(bob.core));
        Session.waitUntil(() -> bob.events.stream().filter(e -> e instanceof PttpTalkburstIdleEvent).count() > idles);
        Session.settle();
        com.dornefen.ptt.PttpCall call = s.lib().getActiveCall();
        String last = app.click.PttpHelper.getNativeString(new app.click.SWIGTYPE_p_QByteArray(
                com.dornefen.ptt.PttpModuleJNI.PttpCall_getLastReceivedAudio(call.nativePtr, call)));
        assertTrue(new java.io.File(last).isFile());

        s.app.sendBroadcast(new Intent("com.talkpod.b2.down"));
        // Polls until the singleton's player exists and reports playing.
        Session.waitUntil(() -> TrackControl.getInstance().mediaPlayer != null && TrackControl.getInstance().mediaPlayer.isPlaying());
        MediaPlayer player = TrackControl.getInstance().mediaPlayer;
        assertEquals(DataSource.toDataSource(last), shadowOf(player).getDataSource());
    }
}
