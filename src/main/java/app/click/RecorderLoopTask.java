/*
 * Starts capture on the recorder's AudioRecord when the task runs and logs the start, the success
 * or the failure. Below API 19 it also resets the recorder's period bookkeeping and posts the
 * recorder's period task to the recorder's handler.
 */
package app.click;

import android.media.AudioRecord;
import android.os.Build;
import app.attachment.FileLogger;

public class RecorderLoopTask implements Runnable {

    public RecorderLoopTask(FloorState.Recorder recorder) {
        this.recorder = recorder;
    }

    @Override
    public void run()  {
        FileLogger.debug("PTTAudio.Recording", "startRecorderLoop: Starting");
        AudioRecord audioRecord = recorder.audioRecord;
        // A null or uninitialized AudioRecord skips startRecording and only logs an error, so the
        // period fields stay untouched.
        if (audioRecord != null && audioRecord.getState() == AudioRecord.STATE_INITIALIZED) {
            recorder.audioRecord.startRecording();
            // Below API 19 the banked record time and the period start are reset and the first period is posted
            if (Build.VERSION.SDK_INT < 19) {
                recorder.recordAvailableMillis = 0L;
                recorder.lastPeriodMillis = System.currentTimeMillis();
                recorder.handler.post(recorder.periodTask);
            }
            FileLogger.info("PTTAudio.Recording", "startRecorderLoop: Recording started");
        } else {
            FileLogger.error("PTTAudio.Recording", "startRecorderLoop: Recording device hasn't been initialized");
        }
    }

    /**
     * Recorder.
     */
    public final FloorState.Recorder recorder;
}
