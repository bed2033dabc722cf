/*
 * Callable that passes flag to setJitter together with the pttp object and its ref, giving true
 * only when the native call returns 1.
 */
package app.click;

import com.dornefen.ptt.pttp;

import java.util.concurrent.Callable;

public class SetJitterTask implements Callable {
    public final pttp pttp;
    public final int flag;

    public SetJitterTask(pttp pttp, int flag) {
        this.pttp = pttp;
        this.flag = flag;
    }

    @Override
    public Object call() {
        return (pttp.setJitter(this.pttp, pttp.getRef(this.pttp), flag) == 1);
    }
}
