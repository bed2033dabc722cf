/*
 * Tracks which recorded audio is playing through the shared TrackControl player, with
 * playbackState and currentAudioId as shared state. playLastAudio sets state 2, playLastReceived
 * sets 3, playAudio sets 4, and each stop or reset returns it to 1. Every play method calls
 * resetPlayer() first, then records the id and state before starting playback and attaching a
 * completion listener. Each stop method acts only when both the id and its own state match, so
 * stopping one mode leaves another mode's playback alone.
 */
package app.click;

import android.media.MediaPlayer;

import app.attachment.FileLogger;
import com.dornefen.ptt.PttpCall;
import com.dornefen.ptt.PttpModuleJNI;

import org.greenrobot.eventbus.EventBus;

import java.io.File;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Intrinsics;

public final class PttAudioPlayer {
    /**
     * Set only by playAudio; cancelPending runs it once and then clears it.
     */
    public Function0<Unit> playbackCallback;
    /**
     * Empty during playAudio playback, so the call-id checks in the stop methods never match that
     * mode.
     */
    public String currentAudioId = "";
    public int playbackState = 1;

    /**
     * State 4 has no call id, so this is the only way its callback runs on interruption; clearing
     * it afterwards prevents a second run.
     */
    public final synchronized void cancelPending() {
        if (playbackState == 4) {
            playbackState = 1;
            TrackControl.getInstance().stopPlayback();
            Function0<Unit> dismissCallback = playbackCallback;
            if (dismissCallback != null) {
                dismissCallback.invoke();
            }
            playbackCallback = null;
        }
    }

    /**
     * It passes currentAudioId to both stop methods, so whichever of state 2 or 3 is active stops,
     * then it forces state 1 and posts an event even when neither matched.
     */
    public final void resetPlayer() {
        cancelPending();
        stopIfCurrent(currentAudioId);
        stopIfPlaying(currentAudioId);
        TrackControl.getInstance().stopPlayback();
        currentAudioId = "";
        playbackState = 1;
        EventBus.getDefault().post(new UpdateEvent());
    }

    public final synchronized void playLastAudio(PttpCall pttpCall) {
        if (!pttpCall.getListOfUnheardAudios().isEmpty()) {
            // With three unheard audios, size is 3, so index 2 selects the newest entry.
            int size = pttpCall.getListOfUnheardAudios().size() - 1;
            String nativeString = PttpHelper.getNativeString(pttpCall.getListOfUnheardAudios().get(size));
            File file = new File(nativeString);
            // A missing file stops this call's audio only if it is in state 2 and does not reset
            // any other playback.
            if (!file.exists()) {
                FileLogger.info("PttAudioRecord", "Audio file doesn't exists");
                String id = pttpCall.getId();
                stopIfCurrent(id);
                return;
            }
            // The reset comes after the file check, so a missing file never interrupts unrelated
            // audio.
            resetPlayer();
            String id2 = pttpCall.getId();
            currentAudioId = id2;
            playbackState = 2;
            MediaPlayer startPlayback = TrackControl.getInstance().startPlayback(nativeString);
            // If startPlayback returns null, no listener is set and the state stays 2 until a stop
            // or reset.
            if (startPlayback != null) {
                startPlayback.setOnCompletionListener(new PlaybackStopListener(this, pttpCall, nativeString));
            }
        } else {
            FileLogger.info("PttAudioRecord", "Audio doesn't exists");
            String id3 = pttpCall.getId();
            stopIfCurrent(id3);
        }
    }

    /**
     * Returns the player, which may be null, so the caller can control it directly.
     */
    public final synchronized MediaPlayer playAudio(String audioPath, Function0<Unit> dismissCallback) {
        resetPlayer();
        playbackCallback = dismissCallback;
        currentAudioId = "";
        playbackState = 4;
        MediaPlayer mediaPlayer = TrackControl.getInstance().startPlayback(audioPath);
        if (mediaPlayer != null) {
            mediaPlayer.setOnCompletionListener(new PlaybackCompletionListener(this));
        }
        return mediaPlayer;
    }

    public final synchronized void playLastReceived(PttpCall pttpCall) {
        // Takes the path of the call's last received audio from the native call object.
        String nativeString = PttpHelper.getNativeString(new SWIGTYPE_p_QByteArray(PttpModuleJNI.PttpCall_getLastReceivedAudio(pttpCall.nativePtr, pttpCall)));
        if ((nativeString.length() > 0 ? 1 : 0) != 0) {
            File file = new File(nativeString);
            if (!file.exists()) {
                FileLogger.info("PttAudioRecord", "Audio file doesn't exists");
                String id = pttpCall.getId();
                // As in playLastAudio, a missing file stops only this call's own mode, here state
                // 3.
                stopIfPlaying(id);
                return;
            }
            resetPlayer();
            String id2 = pttpCall.getId();
            currentAudioId = id2;
            playbackState = 3;
            MediaPlayer startPlayback = TrackControl.getInstance().startPlayback(nativeString);
            if (startPlayback != null) {
                startPlayback.setOnCompletionListener(new PlaybackFinishListener(this, pttpCall, nativeString));
            }
        } else {
            FileLogger.info("PttAudioRecord", "Audio doesn't exists");
            String id3 = pttpCall.getId();
            stopIfPlaying(id3);
        }
    }

    /**
     * Returns true only when it actually stopped state-2 playback for callId.
     */
    public final synchronized boolean stopIfCurrent(String callId) {
        if (Intrinsics.areEqual(currentAudioId, callId) && playbackState == 2) {
            TrackControl.getInstance().stopPlayback();
            currentAudioId = "";
            playbackState = 1;
            EventBus.getDefault().post(new UpdateEvent());
            return true;
        }
        return false;
    }

    /**
     * Counterpart of stopIfCurrent for state 3; it returns no result.
     */
    public final void stopIfPlaying(String callId) {
        if (!Intrinsics.areEqual(currentAudioId, callId) || playbackState != 3) {
            return;
        }
        TrackControl.getInstance().stopPlayback();
        currentAudioId = "";
        playbackState = 1;
        EventBus.getDefault().post(new UpdateEvent());
    }
}
