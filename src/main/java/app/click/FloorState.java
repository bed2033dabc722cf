/*
 * Drives the audio side of push-to-talk: it streams queued AudioInput samples to the speaker,
 * captures microphone audio for sending, and plays short tones when the floor changes. Playback
 * tops up an AudioTrack from its position callbacks and defers track changes until it is idle.
 * Recorder reads chunks on AudioRecord callbacks into a bounded queue, and readSamples reassembles
 * them into fixed-size blocks. start must run before audio flows and stop or close afterwards;
 * each guards its work with playState, so repeated calls only log or return. While any floor event
 * sits in the floorEvents set captured audio is discarded, and a headset change while started
 * rebuilds track, tones and recorder through restart.
 */
package app.click;

import android.annotation.TargetApi;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.AssetFileDescriptor;
import android.media.AudioAttributes;
import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioRecord;
import android.media.AudioTrack;
import android.media.MediaPlayer;
import android.media.MediaRecorder;
import android.media.audiofx.AcousticEchoCanceler;
import android.media.audiofx.NoiseSuppressor;
import android.os.Build;
import android.os.Handler;

import com.tigoptt.ptt.R;

import app.attachment.FileLogger;
import audio.AudioInput;

import java.io.Closeable;
import java.io.IOException;
import java.nio.BufferOverflowException;
import java.nio.ShortBuffer;
import java.util.Collections;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.Queue;
import java.util.Set;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;

public class FloorState implements AudioBufferSource, Closeable {

    public Context context;
    public final HeadsetMonitor headsetMonitor;
    /**
     * Static, so it holds the last headset broadcast seen by any instance; only the receiver
     * writes it.
     */
    public static boolean headsetPlugged = false;
    public Playback playback;
    public Recorder recorder;
    /**
     * When true, playFloorEvent returns at once: no tone plays and the capture buffers are neither
     * cleared nor blocked.
     */
    public boolean silenced = false;
    public int streamType;
    public boolean speakerMode;
    /**
     * One prepared tone player per FloorEvent; each may be null when preparation failed, and
     * reloadPlayers replaces all four together.
     */
    public MediaPlayer grantedPlayer = null;
    public MediaPlayer releasePlayer = null;
    public MediaPlayer takenPlayer = null;
    public MediaPlayer revokePlayer = null;
    /**
     * STARTED between a successful start and the next stop or close; compareAndSet makes each
     * transition happen once.
     */
    public final AtomicReference<PlayState> playState = new AtomicReference<PlayState>(PlayState.STOPPED);

    /**
     * Turns headset broadcasts into connect and disconnect calls on a listener; close unregisters
     * the receiver, so it must follow the registration done in FloorState.start.
     */
    public static class HeadsetMonitor implements Closeable {
        public final Context context;
        public final HeadsetListener listener;

        public HeadsetMonitor(Context context, HeadsetListener listener) {
            this.context = context;
            this.listener = listener;
        }

        public interface HeadsetListener {
            void onHeadsetStateChanged(boolean connected);
        }

        public final BroadcastReceiver headsetReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                FileLogger.info("PTTAudio", "headset event");
                // ACTION_HEADSET_PLUG is a sticky broadcast, so registering replays the current
                // state at once; skipping that replay keeps registration itself from triggering a
                // restart.
                if (isInitialStickyBroadcast()) {
                    // Ignore any cached events
                } else {
                    // -1 means no usable state: a missing extra or an action other than the two
                    // checked leaves it, and then neither branch below runs.
                    int state = -1;
                    if (intent.getAction().equals(AudioManager.ACTION_SCO_AUDIO_STATE_UPDATED)) {
                        state = intent.getIntExtra(AudioManager.EXTRA_SCO_AUDIO_STATE, -1);
                    } else if (intent.getAction().equals(Intent.ACTION_HEADSET_PLUG)) {
                        state = intent.getIntExtra("state", -1);
                    }

                    // Only 1 and 0 are acted on; any other value is ignored and the listener is
                    // not called.
                    if (state == 1) {
                        FileLogger.info("PTTAudio", "headset connected");
                        headsetPlugged = true;
                        listener.onHeadsetStateChanged(true);
                    } else if (state == 0) {
                        FileLogger.info("PTTAudio", "headset disconnected");
                        headsetPlugged = false;
                        listener.onHeadsetStateChanged(false);
                    }
                }
            }
        };

        @Override
        public void close() {
            context.unregisterReceiver(headsetReceiver);
        }
    }

    /**
     * Captures 8 kHz mono 16-bit PCM through AudioRecord and queues it for FloorState.readSamples.
     * Its handler is bound to the Looper of the thread that constructs it, and the start and stop
     * of recording are both posted there.
     */
    public static class Recorder implements Closeable {
        public enum RecorderState {
            IDLE,
            RECORDING,
        }

        public int audioSource = MediaRecorder.AudioSource.MIC;
        public AudioRecord audioRecord = null;

        public NoiseSuppressor noiseSuppressor;
        public AcousticEchoCanceler echoCanceler;
        public SoundAmplifier amplifier = new SoundAmplifier();
        public long lastPeriodMillis;
        public long recordAvailableMillis;
        public boolean echoAndNoiseEnabled = true;

        /**
         * readSamples moves this to RECORDING and stopRecorderLoop back to IDLE, each by
         * compareAndSet, so only one caller posts the matching work.
         */
        public final AtomicReference<RecorderState> recorderState = new AtomicReference<RecorderState>(RecorderState.IDLE);
        /**
         * Holds at most 10 chunks of up to 480 samples, about 600 ms at 8 kHz; when full,
         * recordPeriod drops the new chunk.
         */
        public final BlockingQueue<short[]> sampleQueue = new ArrayBlockingQueue<short[]>(10);
        /**
         * Reassembly buffer used by readSamples: chunks are appended until a request can be met
         * and leftovers stay for the next call; 4000 samples is 500 ms at 8 kHz.
         */
        public final ShortBuffer sampleBuffer = ShortBuffer.allocate(4000);
        public final Handler handler = new Handler();
        /**
         * Synchronized set tested by recordPeriod and readSamples; while it holds any event,
         * captured audio is thrown away.
         */
        public final Set<FloorEvent> floorEvents = Collections.synchronizedSet(new HashSet<FloorEvent>());
        /**
         * Counted in samples; the AudioRecord is given twice this in bytes.
         */
        public int bufferSize;

        public final AudioRecord.OnRecordPositionUpdateListener positionListener = new AudioRecord.OnRecordPositionUpdateListener() {
            @Override
            public void onMarkerReached(AudioRecord aTrack) {
                FileLogger.debug("PTTAudio.Recording", "onMarkerReached");
            }

            @TargetApi(19)
            @Override
            public void onPeriodicNotification(AudioRecord recorder) {
                // Below KitKat, elapsed wall time is banked and a read happens only once 60 ms
                // (480 samples at 8 kHz) are available; otherwise periodTask is posted for the
                // shortfall. Example: with 0 ms banked and 50 ms elapsed, recordMillis is 10, so
                // the read runs 10 ms later and the bank drops to -10.
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
                    long nowMillis = System.currentTimeMillis();
                    final long millisElapsed = nowMillis - lastPeriodMillis;
                    recordAvailableMillis += millisElapsed;
                    lastPeriodMillis = nowMillis;

                    FileLogger.debug("PTTAudio.Recording", "onPeriodicNotification: mRecordAvailableMillis = " + recordAvailableMillis);
                    long recordMillis = 60L - recordAvailableMillis;
                    if (recordMillis < 0) {
                        recordPeriod();
                    } else {
                        handler.postDelayed(periodTask, recordMillis);
                    }
                    // One period is charged even when the read is deferred; recordPeriod also
                    // subtracts its own blocking time.
                    recordAvailableMillis -= 60L;
                } else {
                    recordPeriod();
                }
            }
        };

        public Recorder() {
            // getMinBufferSize returns bytes, so halving gives 16-bit samples; 1920 samples is 240
            // ms at 8 kHz, used unless the device minimum is larger.
            int minRecordBufferSize = AudioRecord.getMinBufferSize(8000, AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT) / 2;
            bufferSize = Math.max(1920, minRecordBufferSize);
            FileLogger.debug("PTTAudio.Recording", "Desired play buffer: 1920 samples");
            FileLogger.debug("PTTAudio.Recording", "Minimum play buffer: " + minRecordBufferSize + " samples");
            FileLogger.debug("PTTAudio.Recording", "Set record buffer size to " + bufferSize + " samples");
        }

        /**
         * The flag is always stored but applied only when both effects exist; otherwise it takes
         * effect when createRecorder next makes them.
         */
        public void setEchoAndNoiseEnabled(boolean enabled) {
            echoAndNoiseEnabled = enabled;

            if (noiseSuppressor != null && echoCanceler != null) {
                FileLogger.debug("PTTAudio.Recording", "AcousticEchoCanceler supported: " + AcousticEchoCanceler.isAvailable() + " enabled: " + echoCanceler.getEnabled());
                FileLogger.debug("PTTAudio.Recording", "NoiseSuppressor supported: " + NoiseSuppressor.isAvailable() + " enabled: " + noiseSuppressor.getEnabled());

                noiseSuppressor.setEnabled(echoAndNoiseEnabled);
                echoCanceler.setEnabled(echoAndNoiseEnabled);

                FileLogger.debug("PTTAudio.Recording", "NoiseSuppressor is now "+((noiseSuppressor.getEnabled() ? "enabled" : "disabled")));
                FileLogger.debug("PTTAudio.Recording", "AcousticEchoCancelerEnabled is now "+((echoCanceler.getEnabled() ? "enabled" : "disabled")));
            }
        }

        /**
         * Returns false when the AudioRecord cannot be built or initialized. Effects are created
         * only on Jelly Bean and newer and only when useDefaultMic is false, which restart passes
         * as true when a headset has just connected.
         */
        public boolean createRecorder(boolean useDefaultMic) {
            FileLogger.info("PTTAudio.Recording", "createRecorder: Creating AudioRecord instance using source: " + audioSource);

            try {
                // If this throws, audioRecord keeps its earlier value, which is null at first use
                // and after releaseRecorder, so the check below reports the failure.
                audioRecord = new AudioRecord(audioSource, 8000, AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT, (bufferSize * 2));
            } catch (IllegalArgumentException e) {
                FileLogger.error("PTTAudio.Recording", "Recorder NOT initialized! " + e.getMessage());
            }

            if (audioRecord == null || audioRecord.getState() == AudioRecord.STATE_UNINITIALIZED) {
                return false;
            }

            // 480 frames is 60 ms at 8000 Hz, matching the 480-sample reads in recordPeriod.
            audioRecord.setPositionNotificationPeriod(480);
            audioRecord.setRecordPositionUpdateListener(positionListener);

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN && !useDefaultMic) {
                FileLogger.debug("PTTAudio.Recording", "createRecorder: Creating NoiseSuppressor instance");
                noiseSuppressor = NoiseSuppressor.create(audioRecord.getAudioSessionId()); // TODO: configure
                FileLogger.debug("PTTAudio.Recording", "createRecorder: Creating AcousticEchoCanceler instance");
                echoCanceler = AcousticEchoCanceler.create(audioRecord.getAudioSessionId()); // TODO: configure
                setEchoAndNoiseEnabled(echoAndNoiseEnabled);
            }
            return true;
        }

        /**
         * Releases the effects before the AudioRecord and leaves every field null, so a second
         * call only logs.
         */
        public void releaseRecorder() {
            // stopRecorderLoop only posts its stop; if that task runs after the release below, it
            // finds audioRecord null and just logs.
            stopRecorderLoop();

            FileLogger.info("PTTAudio.Recording", "releaseRecorder: Stop and release AudioRecord instance");
            if (noiseSuppressor != null) {
                noiseSuppressor.release();
                noiseSuppressor = null;
            }
            if (echoCanceler != null) {
                echoCanceler.release();
                echoCanceler = null;
            }
            if (audioRecord != null) {
                if (audioRecord.getRecordingState() == AudioRecord.RECORDSTATE_RECORDING) {
                    audioRecord.stop();
                }
                // The listener is detached before release so no further notifications reach
                // recordPeriod.
                audioRecord.setRecordPositionUpdateListener(null);
                audioRecord.release();
                FileLogger.debug("PTTAudio.Recording", "mTrackIn released");
            }
            audioRecord = null;
        }

        @Override
        public void close() {
            releaseRecorder();
        }

        public PeriodTask periodTask = new PeriodTask();
        /**
         * Deferred read posted by the pre-KitKat timing path.
         */
        public class PeriodTask implements Runnable {
            @Override
            public void run() {
                recordPeriod();
            }
        }

        /**
         * Reads up to 480 samples (60 ms), trims them to the count read, applies the gain and
         * offers them to sampleQueue. A result of zero is only logged, and negative results are
         * AudioRecord error codes mapped to names for the log.
         */
        public final void recordPeriod() {
            FileLogger.debug("PTTAudio.Recording", "recorderPeriod: Period");
            if (audioRecord != null && audioRecord.getState() == AudioRecord.STATE_INITIALIZED) {
                short[] tempBuf = new short[480];

                long start_time = System.currentTimeMillis();

                int recordSamplesIn = audioRecord.read(tempBuf, 0, 480);

                long timeRecord = System.currentTimeMillis() - start_time;
                FileLogger.debug("PTTAudio.Recording", "recorderPeriod: Read " + recordSamplesIn + " samples in " + timeRecord + " miliseconds");

                // The blocking read time is charged against the bank so the next wait shrinks by
                // the same amount.
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
                    recordAvailableMillis -= timeRecord;
                }

                if (recordSamplesIn > 0) {
                    // Tested after the read, so data is still drained from AudioRecord and then
                    // discarded.
                    if (!floorEvents.isEmpty()) {
                        // Captured audio is dropped while a floor event is pending
                        return;
                    }

                    // The copy is sized to recordSamplesIn so readSamples never appends unread
                    // zeros.
                    short[] chunk = new short[recordSamplesIn];
                    System.arraycopy(tempBuf, 0, chunk, 0, recordSamplesIn);

                    // amplify returns this same array at 0 dB and a new one otherwise.
                    chunk = amplifier.amplify(chunk);
                    if (!sampleQueue.offer(chunk)) {
                        FileLogger.error("PTTAudio.Recording", "recorderPeriod: Queue overflow! Samples dropped!");
                    }
                } else if (recordSamplesIn == 0) {
                    FileLogger.debug("PTTAudio.Recording", "recorderPeriod: Got zero samples from recorder");
                } else {
                    String errorString;
                    switch (recordSamplesIn) {
                        case AudioRecord.ERROR:
                            errorString = "ERROR";
                            break;
                        case AudioRecord.ERROR_BAD_VALUE:
                            errorString = "ERROR_BAD_VALUE";
                            break;
                        case AudioRecord.ERROR_INVALID_OPERATION:
                            errorString = "ERROR_INVALID_OPERATION";
                            break;
                        default:
                            errorString = "(unknown error)";
                            break;
                    }
                    FileLogger.error("PTTAudio.Recording", "recorderPeriod: Got " + errorString + " from recorder");
                }
            } else {
                FileLogger.error("PTTAudio.Recording", "recorderPeriod: Recording device hasn't been initialized");
            }
        }

        /**
         * Only the RECORDING to IDLE transition posts a stop; the posted task reads one more chunk
         * of up to 480 samples into the queue and then stops AudioRecord.
         */
        public final void stopRecorderLoop() {
            if (recorderState.compareAndSet(RecorderState.RECORDING, RecorderState.IDLE)) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        FileLogger.debug("PTTAudio.Recording", "stopRecorderLoop: Stopping");
                        if (audioRecord != null && audioRecord.getState() == AudioRecord.STATE_INITIALIZED) {
                            // Record the rest of remaining data and stop
                            recordPeriod();

                            audioRecord.stop();
                            FileLogger.info("PTTAudio.Recording", "stopRecorderLoop: Recording stopped");
                        } else {
                            FileLogger.error("PTTAudio.Recording", "stopRecorderLoop: Track already released");
                        }
                    }
                });

            } else {
                FileLogger.info("PTTAudio.Recording", "stopLoop: Not in RECORDING state! mState=" + recorderState.toString());
            }
        }
    }

    /**
     * Plays 8 kHz mono 16-bit PCM in streaming mode, keeping about bufferSize samples queued in
     * the AudioTrack and reading inputs in queue order from onPeriodicNotification. Requests that
     * would rebuild or release the track while PLAYING are parked in pendingTasks and run once
     * playback goes silent and stops. play, the track lifecycle methods and the periodic callback
     * synchronize on the Playback instance.
     */
    public static class Playback {
        public enum PlaybackState {
            IDLE,
            PLAYING,
        }

        public AudioTrack audioTrack;
        /**
         * FIFO of inputs; the head is the one being read, and it is removed after two consecutive
         * periods that read nothing.
         */
        public final Queue<AudioInput> inputs = new LinkedList<AudioInput>();

        public int bufferSize;
        public int streamType;
        public boolean speakerMode;

        /**
         * Filled while PLAYING and drained by pendingTasksCallback; a non-empty queue also stops
         * reading from the current input.
         */
        public final Queue<Runnable> pendingTasks = new ConcurrentLinkedQueue<Runnable>();
        /**
         * When true, the input is still read and advances, but silence is written in place of its
         * samples.
         */
        public boolean silent;
        public SoundAmplifier amplifier = new SoundAmplifier();

        /**
         * Set by startPlayback; play uses it to tell a stalled track from one that just started.
         */
        public long lastPlayMillis;
        /**
         * Total samples written since the counters were last reset; with the head position it
         * gives what is still queued in the track.
         */
        public int trackWritten = 0;
        /**
         * Values from the previous period, used for the diffs in the period log and to spot a head
         * reset in play.
         */
        public int lastHeadPosition = 0;
        public int lastTrackWritten = 0;
        /**
         * Head position seen by the previous play call; an unchanged head while playing for over a
         * second counts as stuck.
         */
        public int lastTrackHead;
        /**
         * True after one period that read nothing and wrote silence; a second such period ends the
         * input or runs pending tasks.
         */
        public boolean wasSilent;
        /**
         * IDLE means track changes may run at once; PLAYING sends them to pendingTasks.
         */
        public final AtomicReference<PlaybackState> playbackState = new AtomicReference<PlaybackState>(PlaybackState.IDLE);
        /**
         * Bound to the constructing thread's Looper; pendingTasksCallback runs there.
         */
        public final Handler handler = new Handler();

        public Playback(int streamType) {
            // Halved from bytes to samples; 2400 samples is 300 ms at 8 kHz, used unless the
            // device minimum is larger.
            int minPlayBufferSize = AudioTrack.getMinBufferSize(8000, AudioFormat.CHANNEL_OUT_MONO, AudioFormat.ENCODING_PCM_16BIT) / 2;
            bufferSize = Math.max(2400, minPlayBufferSize);
            this.streamType = streamType;
            FileLogger.debug("PTTAudio.Playback", "Desired play buffer: 2400 samples");
            FileLogger.debug("PTTAudio.Playback", "Minimum play buffer: " + minPlayBufferSize + " samples");
            FileLogger.debug("PTTAudio.Playback", "Set play buffer size to " + bufferSize + " samples");
        }

        /**
         * Queues the input once and, if the track is not playing, primes it with silence up to
         * bufferSize before starting so the first periods have data to drain. Example: a fresh
         * track with trackWritten 0 and head 0 needs 2400, so 2400 zeros are written and the track
         * starts. With no track it returns without queuing.
         */
        public synchronized void play(AudioInput input) {
            FileLogger.debug("PTTAudio.Playback", "play: Starting playback");

            if (audioTrack == null) {
                FileLogger.debug("PTTAudio.Playback", "play: mTrackOut is null");
                return;
            }

            if (!inputs.contains(input)) {
                inputs.add(input);
                FileLogger.debug("PTTAudio.Playback", "play: Queued input for playback: " + input);
            }

            boolean restart = false;
            // Counts as stuck only when still playing, the head has not moved since the last call,
            // and playback started over 1000 ms ago.
            if (audioTrack.getPlayState() == AudioTrack.PLAYSTATE_PLAYING) {
                if (audioTrack.getPlaybackHeadPosition() == lastTrackHead && System.currentTimeMillis() - lastPlayMillis > 1000) {
                    restart = true;
                }
            }

            // Updated on every call so the next call compares against this position.
            lastTrackHead = audioTrack.getPlaybackHeadPosition();

            if (restart) {
                FileLogger.debug("PTTAudio.Playback", "play: AudioTrack stuck, trying to restart it");
                stopPlayback();
            }

            if (audioTrack.getPlayState() != AudioTrack.PLAYSTATE_PLAYING) {
                int head = audioTrack.getPlaybackHeadPosition();
                // A head of 0 after earlier progress means the track's position restarted, so all
                // counters go back to 0 to keep calcNeeded consistent.
                if (head == 0 && lastHeadPosition != 0) {
                    trackWritten = 0;
                    lastHeadPosition = 0;
                    lastTrackWritten = 0;
                }

                int needed = calcNeeded(head);
                int added = 0;
                // needed above bufferSize means the head has passed trackWritten; nothing is
                // written then, and with added 0 and needed non-zero the input is reset below.
                if (needed > bufferSize) {
                    FileLogger.error("PTTAudio.Playback", "play: samples needed (" + needed + ") is greater than play buffer size (" + bufferSize + ")");
                } else {
                    added = addSilence(needed);
                    FileLogger.debug("PTTAudio.Playback", "play: Added " + added + " silence samples");
                }

                // A write of at least one sample, or a buffer that needs none, lets the track
                // start; only a failed or skipped write leaves it stopped.
                if (added > 0) {
                    // At head 0 a short write means the track took fewer than needed; trackWritten
                    // is set to bufferSize so calcNeeded treats the buffer as full.
                    if (head == 0 && added < needed) {
                        FileLogger.warn("PTTAudio.Playback", "play: Partial write detected. Adjusting mTrackOutWritten from " + trackWritten + " to " + bufferSize);
                        trackWritten = bufferSize;
                    }

                    FileLogger.debug("PTTAudio.Playback", "play: mTrackOut.play()");
                    startPlayback();
                } else if (needed == 0) {
                    FileLogger.debug("PTTAudio.Playback", "play: mTrackOut.play()");
                    startPlayback();
                } else {
                    FileLogger.debug("PTTAudio.Playback", "play: No samples added, cannot play");
                    // Nothing could be written, so the track stays stopped and the input's reset
                    // is called.
                    input.reset();
                }
            } else {
                FileLogger.debug("PTTAudio.Playback", "play: Already playing");
            }
        }

        /**
         * Posted after the track has been stopped for pending work. It sets IDLE first so each
         * task's method takes its immediate branch instead of queuing itself again, then runs
         * every queued task in order.
         */
        public final Runnable pendingTasksCallback = new Runnable() {
            @Override
            public void run() {
                if (!playbackState.compareAndSet(PlaybackState.PLAYING, PlaybackState.IDLE)) {
                    FileLogger.warn("PTTAudio.Playback", "PendingTasksCallback: Not in PLAYING state! mState=" + playbackState.toString());
                }

                Runnable task = pendingTasks.poll();
                while (task != null) {
                    task.run();
                    task = pendingTasks.poll();
                }
            }
        };

        /**
         * Fires every 800 frames (100 ms) while playing and tops the track up by calcNeeded
         * samples from the head input. Example: bufferSize 2400, trackWritten 3200 and head 1600
         * give 1600 pending and 800 needed, so one period is read and written.
         */
        public final AudioTrack.OnPlaybackPositionUpdateListener positionListener = new AudioTrack.OnPlaybackPositionUpdateListener() {
            @Override
            public void onMarkerReached(AudioTrack aTrack) {
                FileLogger.debug("PTTAudio.Playback", "onMarkerReached");
            }

            @Override
            public void onPeriodicNotification(AudioTrack track) {
                synchronized (Playback.this) {
                    long nanoStart = System.nanoTime();

                    if (audioTrack == null) {
                        FileLogger.warn("PTTAudio.Playback", "Playback device hasn't been initialized");
                        return;
                    }

                    if (audioTrack.getPlayState() != AudioTrack.PLAYSTATE_PLAYING) {
                        FileLogger.warn("PTTAudio.Playback", "Period: Not in PLAYING state!");
                        return;
                    }

                    int head = 0;
                    try {
                        head = track.getPlaybackHeadPosition();
                    } catch (IllegalStateException e) {
                        FileLogger.warn("PTTAudio.Playback", "Period: Track in illegal state, abort");
                        return;
                    }

                    int needed = calcNeeded(head);
                    // The track already holds at least bufferSize unplayed samples.
                    if (needed <= 0) {
                        FileLogger.info("PTTAudio.Playback", "Period: Write not needed");
                        lastHeadPosition = head;
                        return;
                    }

                    // Capped so the write fits tempBuf; this happens when the head has run past
                    // everything written.
                    if (needed > bufferSize) {
                        FileLogger.error("PTTAudio.Playback", "Period: samples needed (" + needed + ") is greater than play buffer size (" + bufferSize + ")");
                        needed = bufferSize;
                    }

                    AudioInput input = inputs.peek();
                    // With no input nothing is written, and the track keeps draining what it
                    // holds.
                    if (input == null) {
                        return;
                    }

                    int readSamplesOut = 0;
                    // Zero-filled, so when the input returns fewer than needed the tail written
                    // below is silence.
                    short[] tempBuf = new short[bufferSize];

                    // Don't read from input if there are pending tasks
                    Runnable task = pendingTasks.peek();
                    // A pending task stops reading, so the input goes silent and two periods later
                    // the track stops and the tasks run.
                    if (task != null) {
                        FileLogger.debug("PTTAudio.Playback", "Period: Found pending tasks, stopped reading samples");
                    } else {
                        FileLogger.debug("PTTAudio.Playback", "Period: reading from input: " + input);
                        readSamplesOut = input.read(tempBuf, needed);
                        FileLogger.debug("PTTAudio.Playback", "Period: read " + readSamplesOut + "samples from input: " + input);
                    }

                    // Scales the whole buffer; the unread zeros stay zero.
                    tempBuf = amplifier.amplify(tempBuf);

                    int writeSamplesOut;
                    // The first empty period writes silence and sets wasSilent; a second one in a
                    // row stops the track for pending tasks or retires the input.
                    if (readSamplesOut == 0) {
                        FileLogger.debug("PTTAudio.Playback", "Period: Nothing to write");
                        if (wasSilent) {
                            if (task != null) {
                                // The state stays PLAYING until pendingTasksCallback moves it to
                                // IDLE; the input is kept, and restartTrack plays the head input
                                // again.
                                audioTrack.stop();
                                handler.post(pendingTasksCallback);
                                writeSamplesOut = 0;
                                FileLogger.debug("PTTAudio.Playback", "Period: Interrupting playback due to pending task");
                            } else {
                                // The finished input is dropped; a following input gets silence so
                                // the track keeps running, and an empty queue stops the track and
                                // sets IDLE.
                                inputs.remove();
                                FileLogger.debug("PTTAudio.Playback", "Period: Removed input: " + input);
                                if (!inputs.isEmpty()) {
                                    FileLogger.debug("PTTAudio.Playback", "Period: Next input: " + inputs.peek());
                                    writeSamplesOut = addSilence(needed);
                                    FileLogger.debug("PTTAudio.Playback", "Period: Added " + writeSamplesOut + " silence samples");
                                } else {
                                    stopPlayback();
                                    FileLogger.debug("PTTAudio.Playback", "Period: mTrackOut.stop()");
                                    writeSamplesOut = 0;
                                }
                            }
                            wasSilent = false;
                        } else {
                            writeSamplesOut = addSilence(needed);
                            wasSilent = true;
                            FileLogger.debug("PTTAudio.Playback", "Period: Added " + writeSamplesOut + " silence samples");
                        }
                    } else if (readSamplesOut > 0) {
                        // Writes needed samples rather than readSamplesOut; the difference is zero
                        // padding, logged below as silence.
                        if (!silent) {
                            writeSamplesOut = addSamples(tempBuf, needed);
                        } else {
                            writeSamplesOut = addSilence(needed);
                        }
                        wasSilent = false;
                        if (writeSamplesOut > readSamplesOut) {
                            FileLogger.debug("PTTAudio.Playback", "Period: Added " + (writeSamplesOut - readSamplesOut) + " silence samples");
                        }
                    } else {
                        // A negative read count is treated like silence, and wasSilent is cleared
                        // so it does not count toward ending the input.
                        writeSamplesOut = addSilence(needed);
                        wasSilent = false;
                        FileLogger.debug("PTTAudio.Playback", "Period: Added " + writeSamplesOut + " silence samples");
                    }

                    FileLogger.debug("PTTAudio.Playback", "Period: Read: " + readSamplesOut + " Written: " + writeSamplesOut +
                            " HeadDiff: " + (head - lastHeadPosition) +
                            " (" + head + " - " + lastHeadPosition + ")" +
                            " TrackOutWrittenDiff: " + (trackWritten - lastTrackWritten) +
                            " (" + trackWritten + " - " + lastTrackWritten + ")");

                    lastHeadPosition = head;
                    lastTrackWritten = trackWritten;

                    // Nothing was read or written this period, so the input is told it is not
                    // playing.
                    if (readSamplesOut == 0 && writeSamplesOut == 0) {
                        input.notPlaying();
                    }

                    long elapsed = System.nanoTime() - nanoStart;
                    // 100 ms is the notification period; slower handling than that lets the
                    // track's buffer run down.
                    if (elapsed > 100L * 1000000L) {
                        FileLogger.warn("PTTAudio.Playback", "onPeriodicNotification() took too long! elapsed=" + (elapsed / 1000000L) + "ms, notify-period=100ms");
                    }
                }
            }
        };

        /**
         * Writes len zero samples through addSamples; for len of 0 or less it writes nothing and
         * returns 0.
         */
        public final int addSilence(int len) {
            int samplesOut = 0;

            if (len <= 0) {
                FileLogger.warn("PTTAudio.Playback", "playAddSilence: length should be above 0. provided length: " + len);
                return samplesOut;
            }

            FileLogger.debug("PTTAudio.Playback", "playAddSilence: " + len + " samples");
            short[] temp = new short[len];
            samplesOut = addSamples(temp, len);
            return samplesOut;
        }

        /**
         * Adds the count AudioTrack.write reports to trackWritten, which calcNeeded depends on;
         * audioTrack must be non-null.
         */
        public final int addSamples(short[] samples, int samplesMaxToWrite) {
            FileLogger.debug("PTTAudio.Playback", "playAddSamples: Calling mTrackOut.write");
            int samplesWritten = audioTrack.write(samples, 0, samplesMaxToWrite);
            FileLogger.debug("PTTAudio.Playback", "playAddSamples: mTrackOut.write result: " + samplesWritten);
            trackWritten += samplesWritten;
            FileLogger.debug("PTTAudio.Playback", "playAddSamples: mTrackOutWritten: " + trackWritten);
            return samplesWritten;
        }

        /**
         * pending is written minus played and needed is the room left below bufferSize. Example:
         * bufferSize 2400, trackWritten 1000, head 1200 give pending -200 and needed 2600, which
         * exceeds bufferSize and marks an underrun.
         */
        public final int calcNeeded(int head) {
            int pending = trackWritten - head;
            int needed = bufferSize - pending;
            FileLogger.debug("PTTAudio.Playback", "playCalcNeeded: head: " + head + " pending: " + pending + " needed: " + needed);
            return needed;
        }

        public RestartTask restartTask = new RestartTask();
        public class RestartTask implements Runnable {
            @Override
            public void run() {
                restartTrack();
            }
        }

        /**
         * While IDLE, rebuilds the track and resumes the head input; while PLAYING, queues itself
         * for pendingTasksCallback. The inputs are copied because releaseTrack clears the queue.
         */
        public synchronized void restartTrack() {
            if (playbackState.get() == PlaybackState.IDLE) {
                Queue<AudioInput> inputsCopy = new LinkedList<AudioInput>();
                inputsCopy.addAll(inputs);

                releaseTrack();
                createTrack();

                inputs.addAll(inputsCopy);

                AudioInput input = inputs.peek();
                if (input != null) {
                    // play does not add the input again because it is already queued.
                    play(input);
                }
            } else {
                pendingTasks.add(restartTask);
            }
        }

        /**
         * Same sequence as restartTrack, with the new stream type set between release and create;
         * while PLAYING the value travels in a SetStreamTypeTask.
         */
        public synchronized void setStreamType(int streamType) {
            if (playbackState.get() == PlaybackState.IDLE) {
                Queue<AudioInput> inputsCopy = new LinkedList<AudioInput>();
                inputsCopy.addAll(inputs);

                releaseTrack();
                this.streamType = streamType;
                createTrack();

                inputs.addAll(inputsCopy);

                AudioInput input = inputs.peek();
                if (input != null) {
                    play(input);
                }
            } else {
                pendingTasks.add(new SetStreamTypeTask(streamType));
            }
        }

        /**
         * The track gets bufferSize * 2 bytes and an 800-frame (100 ms) notification period; while
         * PLAYING, creation is deferred to pendingTasks.
         */
        public synchronized void createTrack() {
            if (playbackState.get() == PlaybackState.IDLE) {
                FileLogger.info("PTTAudio.Playback", "Creating AudioTrack: streamType=" + streamType);
                audioTrack = new AudioTrack(streamType, 8000, AudioFormat.CHANNEL_OUT_MONO, AudioFormat.ENCODING_PCM_16BIT, (bufferSize * 2), AudioTrack.MODE_STREAM);
                audioTrack.setPositionNotificationPeriod(800);
                audioTrack.setPlaybackPositionUpdateListener(positionListener);
            } else {
                pendingTasks.add(createTrackTask);
            }
        }

        public CreateTrackTask createTrackTask = new CreateTrackTask();
        public class CreateTrackTask implements Runnable {
            @Override
            public void run() {
                createTrack();
            }
        }

        /**
         * Records the start time for the stuck check; the warning fires when the state was not
         * IDLE.
         */
        public final void startPlayback() {
            audioTrack.play();
            lastPlayMillis = System.currentTimeMillis();
            if (!playbackState.compareAndSet(PlaybackState.IDLE, PlaybackState.PLAYING)) {
                FileLogger.warn("PTTAudio.Playback", "startPlayback: Not in IDLE state! mState=" + playbackState.toString());
            }
        }

        /**
         * While IDLE, stops a playing track, detaches the listener, releases it, and clears the
         * inputs; audioTrack becomes null even when the track was not initialized.
         */
        public synchronized void releaseTrack() {
            if (playbackState.get() == PlaybackState.IDLE) {
                if (audioTrack != null && audioTrack.getState() == AudioTrack.STATE_INITIALIZED) {
                    if (audioTrack.getPlayState() == AudioTrack.PLAYSTATE_PLAYING) {
                        stopPlayback();
                    }
                    audioTrack.setPlaybackPositionUpdateListener(null);
                    audioTrack.release();
                    FileLogger.debug("PTTAudio.Playback", "released AudioTrack");
                }
                audioTrack = null;
                inputs.clear();
            } else {
                // Reading stops once a task is pending, so the release follows about two silent
                // periods later.
                pendingTasks.add(stopTask);
            }
        }

        public StopTask stopTask = new StopTask();
        public class StopTask implements Runnable {
            @Override
            public void run() {
                releaseTrack();
            }
        }

        /**
         * Stops the track and moves PLAYING to IDLE; the warning fires when the state was already
         * IDLE.
         */
        public final void stopPlayback() {
            audioTrack.stop();
            if (!playbackState.compareAndSet(PlaybackState.PLAYING, PlaybackState.IDLE)) {
                FileLogger.warn("PTTAudio.Playback", "stopPlayback: Not in PLAYING state! mState=" + playbackState.toString());
            }
        }

        /**
         * Carries the requested stream type until pendingTasksCallback can apply it.
         */
        public class SetStreamTypeTask implements Runnable {
            public int streamType;
        public boolean speakerMode;

            public SetStreamTypeTask(int streamType) {
                this.streamType = streamType;
            }

            @Override
            public void run() {
                setStreamType(streamType);
            }
        }
    }

    /**
     * Applies a fixed gain in decibels to 16-bit samples, clamping results to the short range;
     * shared by capture and playback paths through separate instances.
     */
    public static class SoundAmplifier {
        public int gainDb = 0;
        public short[] amplify(short[] recSamplesIn) {
            synchronized (this) {
                FileLogger.debug("PTTAudio.SoundAmplifier", "Amplifying " + recSamplesIn.length + " samples");

                // At 0 dB the same array is returned, not a copy.
                if (gainDb == 0) {
                    return recSamplesIn;
                }

                // gain is 10^(dB/20): 6 dB gives about 1.995 and -6 dB about 0.501.
                double gain = Math.pow(10, (gainDb / 20.0));

                short[] recSamplesOut = new short[recSamplesIn.length];
                for (int j = 0; j < recSamplesIn.length; j++) {
                    // Example: 20000 at 6 dB becomes about 39905, above 32767, so it is clamped to
                    // Short.MAX_VALUE; in range, the cast truncates toward zero.
                    double temp = recSamplesIn[j] * gain;
                    if (temp < Short.MAX_VALUE && temp > Short.MIN_VALUE) {
                        recSamplesOut[j] = (short) temp;
                    } else if (temp > Short.MAX_VALUE) {
                        recSamplesOut[j] = Short.MAX_VALUE;
                    } else if (temp < Short.MIN_VALUE) {
                        recSamplesOut[j] = Short.MIN_VALUE;
                    }
                }
                FileLogger.debug("PTTAudio.SoundAmplifier", "Amplified " + recSamplesOut.length + " samples");
                return recSamplesOut;
            }
        }
    }

    public enum PlayState {
        STOPPED,
        STARTED,
    }

    /**
     * Builds the monitor, playback and recorder without opening any audio device; Playback and
     * Recorder each create a Handler, so this must run on a thread with a Looper.
     */
    public FloorState(Context context, int streamType) {
        this.context = context;
        this.streamType = streamType;
        headsetMonitor = new HeadsetMonitor(context, new HeadsetMonitor.HeadsetListener() {
            @Override
            public void onHeadsetStateChanged(boolean connected) {
                // Headset changes matter only while started; the connected flag becomes
                // useDefaultMic, so the effects are skipped when a headset is connected.
                if (playState.get() == PlayState.STARTED) {
                    restart(connected);
                }
            }
        });
        playback = new Playback(streamType);
        recorder = new Recorder();
    }

    /**
     * Only the first call after a stop does work, and it returns the recorder's creation result; a
     * repeat call returns true without checking the recorder. The receiver is registered for
     * headset plug broadcasts only.
     */
    public boolean start() {
        if (playState.compareAndSet(PlayState.STOPPED, PlayState.STARTED)) {
            headsetMonitor.context.registerReceiver(headsetMonitor.headsetReceiver, new IntentFilter(Intent.ACTION_HEADSET_PLUG));
            ensureMicUnmuted();

            // Raises the priority of whichever thread calls start.
            android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_URGENT_AUDIO);
            playback.createTrack();
            reloadPlayers();
            return recorder.createRecorder(false);
        } else {
            FileLogger.info("PTTAudio", "Already started");
            return true;
        }
    }

    /**
     * Unregisters the receiver start registered, then releases recorder, track and players;
     * Playback defers releasing a playing track until it stops.
     */
    public void stop() {
        if (playState.compareAndSet(PlayState.STARTED, PlayState.STOPPED)) {
            headsetMonitor.close();
            recorder.releaseRecorder();
            playback.releaseTrack();
            releasePlayers();
        } else {
            FileLogger.info("PTTAudio", "Already stopped");
        }
    }

    /**
     * Rebuilds the audio objects in place without changing playState. Recreating the recorder ends
     * any recording in progress, since releaseRecorder stops the loop, so readSamples must be
     * called with 0 to start it again.
     */
    public boolean restart(boolean useDefaultMic) {
        AudioManager audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        int mode = audioManager.getMode();
        // The mode is switched to MODE_IN_CALL and straight back to the value read, so the final
        // mode is unchanged.
        audioManager.setMode(AudioManager.MODE_IN_CALL);
        audioManager.setMode(mode);

        ensureMicUnmuted();
        android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_URGENT_AUDIO);
        // Deferred by Playback while it is playing.
        playback.restartTrack();
        reloadPlayers();
        recorder.releaseRecorder();
        if (recorder.createRecorder(useDefaultMic)) {
            FileLogger.debug("PTTAudio", "PTTAudio restarted");
            return true;
        }
        FileLogger.debug("PTTAudio", "PTTAudio not restarted");
        return false;
    }

    /**
     * Prepares a MediaPlayer synchronously for one raw tone resource; on a missing resource or any
     * failure it releases what it opened and returns null, so every tone is optional to its
     * callers.
     */
    public final MediaPlayer createFloorPlayer(final FloorEvent event, int resId) {
        MediaPlayer mp = new MediaPlayer();
        AssetFileDescriptor descriptor = null;
        try {
            descriptor = context.getResources().openRawResourceFd(resId);
            if (descriptor == null) {
                mp.release();
                return null;
            }
            // Offset and length are needed because a raw resource descriptor points into the
            // package file rather than a standalone file.
            mp.setDataSource(descriptor.getFileDescriptor(), descriptor.getStartOffset(), descriptor.getLength());
            descriptor.close();
            // Both branches give the tone the stream type passed to the constructor.
            if(Build.VERSION.SDK_INT >= 21 ) {
                final AudioAttributes attrs = new AudioAttributes.Builder().setLegacyStreamType(streamType).build();
                mp.setAudioAttributes(attrs);
            } else {
                mp.setAudioStreamType(streamType);
            }
            mp.setVolume(0.7f, 0.7f);
            mp.prepare();
        } catch (Exception e) {
            FileLogger.error("PTTAudio", "Unable to prepare MediaPlayer for FloorEvent! " + e.getMessage());
            mp.release();
            if (descriptor != null) {
                try {
                    descriptor.close();
                } catch (IOException ignored) {
                }
            }
            return null;
        }

        // The completion listener receives this FloorState and the event the tone belongs to.
        mp.setOnCompletionListener(new FloorEventCompletionListener(this, event));

        return mp;
    }


    /**
     * Releases the previous players before creating new ones; each of the four is prepared
     * separately, so one failure leaves only that tone null.
     */
    public final void reloadPlayers() {
        releasePlayers();
        grantedPlayer = createFloorPlayer(FloorEvent.GRANTED, R.raw.s_granted);
        releasePlayer = createFloorPlayer(FloorEvent.RELEASE, R.raw.s_release);
        takenPlayer = createFloorPlayer(FloorEvent.TAKEN, R.raw.s_taken);
        revokePlayer = createFloorPlayer(FloorEvent.REVOKE, R.raw.s_revoke);
    }

    /**
     * Each non-null player is stopped, released and nulled; null fields are skipped, so a second
     * call does nothing.
     */
    public final void releasePlayers() {
        if(grantedPlayer != null) {
            grantedPlayer.stop();
            grantedPlayer.release();
            grantedPlayer = null;
        }

        if(releasePlayer != null) {
            releasePlayer.stop();
            releasePlayer.release();
            releasePlayer = null;
        }

        if(takenPlayer != null) {
            takenPlayer.stop();
            takenPlayer.release();
            takenPlayer = null;
        }

        if(revokePlayer != null) {
            revokePlayer.stop();
            revokePlayer.release();
            revokePlayer = null;
        }
    }

    /**
     * Clears the AudioManager microphone mute when it is set; start and restart call it before the
     * recorder is created.
     */
    public final void ensureMicUnmuted() {
        AudioManager audioManager = ((AudioManager) context.getSystemService(Context.AUDIO_SERVICE));
        FileLogger.debug("PTTAudio", "isMicrophoneMute? " + audioManager.isMicrophoneMute());
        if(audioManager.isMicrophoneMute()) {
            audioManager.setMicrophoneMute(false);
        }
    }

    /**
     * Starts the tone for the event, then empties both capture buffers and marks the event
     * pending, so audio captured before the tone is lost and new audio is discarded while the
     * event stays in floorEvents. A missing player is only logged, and the buffers are still
     * cleared.
     */
    public void playFloorEvent(FloorEvent event) {
        if (silenced) {
            return;
        }
        FileLogger.debug("PTTAudio", "Playing sound for floor event " + event);

        switch (event) {
            case GRANTED:
                if (grantedPlayer != null) {
                    grantedPlayer.start();
                } else {
                    FileLogger.error("PTTAudio", "MediaPlayer for floor event " + event + "not prepared");
                }
                break;
            case RELEASE:
                if (releasePlayer != null) {
                    releasePlayer.start();
                } else {
                    FileLogger.error("PTTAudio", "MediaPlayer for floor event " + event + "not prepared");
                }
                break;
            case TAKEN:
                if (takenPlayer != null) {
                    takenPlayer.start();
                } else {
                    FileLogger.error("PTTAudio", "MediaPlayer for floor event " + event + "not prepared");
                }
                break;
            case REVOKE:
                if (revokePlayer != null) {
                    revokePlayer.start();
                } else {
                    FileLogger.error("PTTAudio", "MediaPlayer for floor event " + event + "not prepared");
                }
        }

        recorder.sampleQueue.clear();
        recorder.sampleBuffer.clear();
        recorder.floorEvents.add(event);
    }

    /**
     * samplesRequired works as a command: 0 starts the recording loop before reading, 2 stops it
     * after reading, and other values only read. timeoutMillis is used as the exact sample count
     * to return, so the result is either that many samples or an empty array, which is also
     * returned when not recording.
     */
    @Override
    public short[] readSamples(int samplesRequired, int timeoutMillis) {
        short[] out = new short[0];

        if (samplesRequired == 0) {
            FileLogger.info("PTTAudio.Recording", "record_get_data: Record start");
            // Only the IDLE to RECORDING transition posts a RecorderLoopTask on the recorder's
            // handler.
            if(recorder.recorderState.compareAndSet(Recorder.RecorderState.IDLE, Recorder.RecorderState.RECORDING)) {
                recorder.handler.post(new RecorderLoopTask(recorder));
            } else {
                FileLogger.info("PTTAudio.Recording", "startLoop: Not in IDLE state!  mState=" + recorder.recorderState.toString());
            }
        }

        if (recorder.recorderState.get() == Recorder.RecorderState.RECORDING) {
            try {
                ShortBuffer bb = recorder.sampleBuffer;
                // Pulls chunks, waiting up to 10 ms each, until the buffer holds at least
                // timeoutMillis samples or the queue runs dry; with a 4000-sample capacity, larger
                // requests are never met.
                while (bb.position() < timeoutMillis) {
                    short[] temp = recorder.sampleQueue.poll(10, TimeUnit.MILLISECONDS);
                    if (temp == null) {
                        FileLogger.verbose("PTTAudio.Recording", "queueGetData: Queue is empty");
                        break;
                    }
                    // A chunk longer than the space left throws BufferOverflowException without
                    // being copied, so that chunk is lost.
                    bb.put(temp);
                }
            } catch (InterruptedException e) {
                FileLogger.error("PTTAudio.Recording", "queueGetData: Interrupted while getting audio");
            } catch (BufferOverflowException e) {
                FileLogger.error("PTTAudio.Recording", "queueGetData: Buffer overflow!");
            }

            if (recorder.sampleBuffer.position() == 0) {
                FileLogger.info("PTTAudio.Recording", "queueGetData: Buffer is empty, returning 0 samples");
                out = new short[0];
            } else if (recorder.sampleBuffer.position() < timeoutMillis) {
                // A short buffer returns nothing and keeps its samples for the next call.
                FileLogger.verbose("PTTAudio.Recording", "queueGetData: Buffer has only " + recorder.sampleBuffer.position() + " samples, returning 0");
                out = new short[0];
            } else {
                // Example: with 160 requested and a 480-sample chunk, one poll leaves 480
                // buffered, 160 are returned and compact keeps 320, so the next two calls are
                // served without polling.
                out = new short[timeoutMillis];
                recorder.sampleBuffer.flip();
                recorder.sampleBuffer.get(out, 0, timeoutMillis);
                // compact moves the remainder to the front and leaves position after it, ready for
                // more puts.
                recorder.sampleBuffer.compact();

                // Nothing is returned while a floor event is pending
                if (!recorder.floorEvents.isEmpty()) {
                    // The samples were already taken from the buffer, so they are dropped rather
                    // than held back.
                    out = new short[0];
                }
            }
            FileLogger.debug("PTTAudio.Recording", "record_get_data: " + out.length);
        }

        // The stop comes after the read, so this call can still return data.
        if (samplesRequired == 2) {
            FileLogger.info("PTTAudio.Recording", "record_get_data: Record stop");
            recorder.stopRecorderLoop();
        }

        return out;
    }

    /**
     * Releases the same things as stop, playback before recorder, and only when started.
     */
    @Override
    public void close() {
        // Only releases the receiver, track, recorder and players when started.
        if(playState.compareAndSet(PlayState.STARTED, PlayState.STOPPED)) {
            headsetMonitor.close();
            playback.releaseTrack();
            recorder.releaseRecorder();
            releasePlayers();
        }
    }

    public enum FloorEvent {
        GRANTED,
        RELEASE,
        TAKEN,
        REVOKE,
    }
}
