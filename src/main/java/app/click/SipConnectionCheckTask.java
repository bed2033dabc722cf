package app.click;

import com.dornefen.ptt.pttp;

import java.util.concurrent.Callable;

/**
 * Asks for the floor (talk request) on the native handle. The result is true only when the native call returns 1.
 */
public class SipConnectionCheckTask implements Callable<Boolean> {
    public final pttp pttp;

    public SipConnectionCheckTask(pttp pttp) {
        this.pttp = pttp;
    }

    @Override
    public Boolean call() {
        return pttp.talkRequest(this.pttp, pttp.getRef(this.pttp)) == 1;
    }
}
