/*
 * Fetches the owner's groups through the native module and wraps the returned pointer in a
 * PttpGroupList, for running as a Callable.
 */
package app.click;

import com.dornefen.ptt.PttpGroupList;
import com.dornefen.ptt.PttpModuleJNI;
import com.dornefen.ptt.pttp;

import java.util.concurrent.Callable;

/**
 * Callable retrieving group list.
 */
public class GroupListCallable implements Callable<Object> {
    public GroupListCallable(pttp owner) {
        this.owner = owner;
    }

    @Override
    public Object call() {
        // The owner's handle is read when call runs, not when the task is built.
        NativeHandle handle = owner.handle;
        return new PttpGroupList(PttpModuleJNI.pttp_get_groups(NativeHandle.getCPtr(handle)), true);
    }

    /**
     * The owner.
     */
    public final pttp owner;
}
