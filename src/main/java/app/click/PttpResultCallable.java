/*
 * Runs pttp.setNatDetection with the stored object and flag as a Callable, returning true when it
 * returns 1.
 */
package app.click;

import com.dornefen.ptt.pttp;

import java.util.concurrent.Callable;

public class PttpResultCallable implements Callable {

    public final pttp pttpObject;
    public final boolean flag;

    public PttpResultCallable(pttp pttpObject, boolean fd) {
        this.pttpObject = pttpObject;
        flag = fd;
    }


    @Override
    public Object call() {
        return pttp.setNatDetection(pttpObject, pttp.getRef(pttpObject), flag) == 1;
    }
}
