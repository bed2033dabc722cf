/*
 * Fetches the owner's users through the native module and wraps the returned pointer in a
 * PttpUserList, for running as a Callable.
 */
package app.click;

import com.dornefen.ptt.PttpModuleJNI;
import com.dornefen.ptt.PttpUserList;
import com.dornefen.ptt.pttp;

import java.util.concurrent.Callable;

/**
 * Callable retrieving user list.
 */
public class UserListCallable implements Callable<Object> {
    public UserListCallable(pttp owner) {
        this.owner = owner;
    }

    @Override
    public Object call() {
        // The owner's handle is read when call runs, not when the task is built.
        NativeHandle handle = owner.handle;
        return new PttpUserList(PttpModuleJNI.pttp_get_users(NativeHandle.getCPtr(handle)), true);
    }

    /**
     * The owner.
     */
    public final pttp owner;

}
