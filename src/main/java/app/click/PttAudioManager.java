package app.click;

import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;

import com.dornefen.ptt.PttpCall;
import com.dornefen.ptt.PttpModuleJNI;
import com.dornefen.ptt.pttp;

import kotlin.jvm.internal.Intrinsics;

/**
 * Manages the audio engine
 */
public final class PttAudioManager {

    /** The application context. */
    public final Context appContext;

    /** Application preferences. */
    public final PttPreferences preferences;

    /** Audio engine. */
    public final FloorState audioEngine;

    /** Player for recorded call audio. */
    public final PttAudioPlayer audioRecord;

    /** Current audio stream type. */
    public int audioMode;

    /** True while an audio mode other than the first one is set. */
    public boolean recordingActive;

    /** Current PTT session, or null. */
    public pttp pttSession;

    /** Audio player. */
    public MediaPlayer mediaPlayer;


    /**
     * The engine and audioMode both start on STREAM_MUSIC, so setVolumeLevel sees no change until
     * another stream type is requested.
     */
    public PttAudioManager(Context appContext, PttAudioPlayer audioRecord, PttPreferences preferences) {
        Intrinsics.checkNotNullParameter(appContext, "appContext");
        Intrinsics.checkNotNullParameter(audioRecord, "audioRecord");
        Intrinsics.checkNotNullParameter(preferences, "preferences");
        this.appContext = appContext;
        this.audioRecord = audioRecord;
        this.preferences = preferences;
        this.audioEngine = new FloorState(appContext, AudioManager.STREAM_MUSIC);
        this.audioMode = AudioManager.STREAM_MUSIC;
    }

    /**
     * True only with a session whose call being played has a non-empty id. An empty or null id
     * counts as nothing pending.
     */
    public final boolean hasPendingCall() {
        if (pttSession != null) {
            CharSequence callben = pttSession.getCallBeingPlayed().getId();
            if (callben != null && callben.length() > 0) {
                return true;
            }
        }
        return false;
    }

    /** Returns whether an audio track is in playback */
    public final boolean isPlayingAudio() {
        // recordingActive alone counts as playing, even when no media player exists.
        return (recordingActive || (mediaPlayer != null && mediaPlayer.isPlaying()));
    }

    public final boolean isTalking() {
        return pttSession != null
            && PttpModuleJNI.pttp_active_call_is_talking(NativeHandle.getCPtr(pttSession.handle));
    }

    /** Readies the audio engine; whether the microphone works is what PttpLib.isReady() answers */
    synchronized public final void prepare() {
        com.dornefen.ptt.PttpLib.getInstance(appContext).setReady(audioEngine.start());
    }

    /** Request to stop voice recorder */
    synchronized public final void releaseRecorder() {
        audioRecord.resetPlayer();
    }

    /** Plays the call's audio when nothing else is playing, talking or pending */
    synchronized public final void startRecording(PttpCall call) {
        Intrinsics.checkNotNullParameter(call, "call");
        // The last received call is skipped, not queued, while audio plays, the user talks or a
        // call is pending.
        if (isPlayingAudio() || isTalking() || hasPendingCall()) return;
        audioRecord.playLastReceived(call);
    }

    synchronized public final void setAudioState(FloorState.FloorEvent floorEvent) {
        audioEngine.playFloorEvent(floorEvent);
    }

    synchronized public final void setEnabled(boolean enabled) {
        audioEngine.restart(enabled);
    }

    public final void setAudioMode(int mode) {
        FloorState engine = audioEngine;
        if (mode == 0) {
            throw null;
        }
        // Modes are 1-based: 1 turns the speaker off, 2 is rejected, and 3 turns it on. Higher
        // values leave the speaker setting as it is.
        int index = mode - 1;
        if (index == 0) {
            engine.playback.speakerMode = false;
            engine.speakerMode = false;
        } else if (index == 1) {
            throw new UnsupportedOperationException("Audio mode not supported");
        } else if (index == 2) {
            engine.playback.speakerMode = true;
            engine.speakerMode = true;
        }

        // any mode but the first one marks audio as busy
        recordingActive = mode != 1;

        // reset the player while audio is busy
        if (recordingActive) {
            audioRecord.resetPlayer();
        }
    }

    public final void setVolumeLevel(int level) {
        audioMode = level;
        FloorState engine = audioEngine;
        // The pipeline is rebuilt only when the stream type really changes. audioMode and
        // TrackControl take the value either way, so later clips use it.
        if (level != engine.streamType) {
            engine.streamType = level;
            engine.playback.setStreamType(level);
            engine.reloadPlayers();
        }
        TrackControl.getInstance().streamType = level;
    }

    public final void setMaxJitter(int max) {
        FloorState.Playback pipeline = audioEngine.playback;
        // Written under the pipeline's monitor. A request of 50 stores 20, while smaller and
        // negative values are kept as given.
        synchronized (pipeline) {
            // capped at 20
            pipeline.amplifier.gainDb = Math.min(max, 20);
        }
    }
}
