package app.click;

import com.dornefen.ptt.pttp;

import java.util.concurrent.Callable;

/**
 * Releases the floor (talk stop) on the native handle. The result is true only when the native call returns 1.
 */
public class SipStatusTask implements Callable<Boolean> {
    public final pttp pttp;

    public SipStatusTask(pttp pttp) {
        this.pttp = pttp;
    }

    @Override
    public Boolean call() {
        return pttp.talkStop(this.pttp, pttp.getRef(this.pttp)) == 1;
    }
}
