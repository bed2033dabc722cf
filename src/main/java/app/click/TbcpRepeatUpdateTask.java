package app.click;

import com.dornefen.ptt.pttp;

import java.util.concurrent.Callable;

/**
 * Calls setTbcpSettings (request padding, repeat) on the native handle. The result is true only when the native call returns 1.
 */
public class TbcpRepeatUpdateTask implements Callable<Boolean> {
    public final pttp pttp;
    public final int padding;
    public final int repeat;

    public TbcpRepeatUpdateTask(pttp pttp, int padding, int repeat) {
        this.pttp = pttp;
        this.padding = padding;
        this.repeat = repeat;
    }

    @Override
    public Boolean call() {
        return pttp.setTbcpSettings(this.pttp, pttp.getRef(this.pttp), padding, repeat) == 1;
    }
}
