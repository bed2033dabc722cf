package app.click;

import com.dornefen.ptt.pttp;

import java.util.concurrent.Callable;

/**
 * Calls setVoiceRecording on the native handle. The result is true only when the native call returns 1.
 */
public class VoiceRecordingUpdateTask implements Callable<Boolean> {
    public final pttp pttp;
    public final boolean enabled;

    public VoiceRecordingUpdateTask(pttp pttp, boolean enabled) {
        this.pttp = pttp;
        this.enabled = enabled;
    }

    @Override
    public Boolean call() {
        return pttp.setVoiceRecording(this.pttp, pttp.getRef(this.pttp), enabled) == 1;
    }
}
