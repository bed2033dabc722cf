/*
 * Runs a native contact update as a Callable: call() passes the user's cPtr, the user itself and
 * the client's native handle pointer to PttpModuleJNI.PttpContact_update and returns null.
 */
package app.click;

import com.dornefen.ptt.PttpContact;
import com.dornefen.ptt.PttpModuleJNI;
import com.dornefen.ptt.PttpUser;
import com.dornefen.ptt.pttp;

import java.util.concurrent.Callable;

public class UserUpdateTask implements Callable {
    public final pttp client;
    public final PttpUser user;

    public UserUpdateTask(pttp client, PttpUser user) {
        this.client = client;
        this.user = user;
    }

    @Override
    public Object call() {
        PttpContact db = user;
        NativeHandle nativeHandle = client.handle;
        // The user is passed as a PttpContact, its supertype, so the generic contact update serves
        // it.
        PttpModuleJNI.PttpContact_update(db.cPtr, db, NativeHandle.getCPtr(nativeHandle));
        return null;
    }
}
