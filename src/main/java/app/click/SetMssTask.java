/*
 * Callable that passes flag to setMss together with the pttp object and its ref, giving true only
 * when the native call returns 1.
 */
package app.click;

import com.dornefen.ptt.pttp;

import java.util.concurrent.Callable;

public class SetMssTask implements Callable
{
    public final pttp pttp;
    public final int flag;

    public SetMssTask(pttp pttp, int flag)
    {
        this.pttp = pttp;
        this.flag = flag;
    }

    @Override
    public Object call()
    {
        return pttp.setMss(this.pttp, pttp.getRef(this.pttp), flag) == 1;
    }
}
