/*
 * Adds a user as a contact through the native module, run as a Callable against the owner's native
 * handle. It always returns null, so callers learn only that it finished.
 */
package app.click;

import com.dornefen.ptt.PttpContact;
import com.dornefen.ptt.PttpModuleJNI;
import com.dornefen.ptt.PttpUser;
import com.dornefen.ptt.pttp;

import java.util.concurrent.Callable;

/**
 * Callable adding contact.
 */
public class ContactAddCallable implements Callable<Object> {
    public ContactAddCallable(pttp owner, PttpUser user) {
        this.owner = owner;
        this.user = user;
    }

    @Override
    public Object call() {
        PttpContact contact = user;
        // The native call gets the user's pointer, the user object itself and the pointer of the
        // owner's handle.
        PttpModuleJNI.PttpContact_add(contact.cPtr, contact, NativeHandle.getCPtr(owner.handle));
        return null;
    }

    /**
     * The owner.
     */
    public final pttp owner;
    /**
     * The contact.
     */
    public final PttpUser user;
}
