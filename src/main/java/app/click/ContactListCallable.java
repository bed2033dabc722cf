/*
 * Fetches the owner's contacts through the native module and wraps the returned pointer in a
 * PttpContactList, for running as a Callable.
 */
package app.click;

import com.dornefen.ptt.PttpContactList;
import com.dornefen.ptt.PttpModuleJNI;
import com.dornefen.ptt.pttp;

import java.util.concurrent.Callable;

/**
 * Callable retrieving contact list.
 */
public class ContactListCallable implements Callable<Object> {
    public ContactListCallable(pttp owner) {
        this.owner = owner;
    }

    @Override
    public Object call() {
        // The owner's handle is read when call runs, not when the task is built.
        NativeHandle handle = owner.handle;
        return new PttpContactList(PttpModuleJNI.pttp_get_contacts(NativeHandle.getCPtr(handle)), true);
    }

    /**
     * The owner.
     */
    public final pttp owner;

}
