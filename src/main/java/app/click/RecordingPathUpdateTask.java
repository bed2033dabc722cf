package app.click;

import com.dornefen.ptt.pttp;

import java.util.concurrent.Callable;

/**
 * Calls setVoiceArchiveDir on the native handle. The result is true only when the native call returns 1.
 */
public class RecordingPathUpdateTask implements Callable<Boolean> {
    public final pttp pttp;
    public final String path;

    public RecordingPathUpdateTask(pttp pttp, String path) {
        this.pttp = pttp;
        this.path = path;
    }

    @Override
    public Boolean call() {
        return pttp.setVoiceArchiveDir(this.pttp, pttp.getRef(this.pttp), path) == 1;
    }
}
