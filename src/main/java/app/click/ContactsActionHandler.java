/*
 * Waits for one contacts outcome from the native layer, delivered as a broadcast, and forwards it
 * to the UI thread of the host fragment's activity. The constructor registers the receiver at
 * once. The first matching broadcast unregisters it before dispatch, so later broadcasts go
 * unseen. The result arrives as onContactsUpdated, or as onContactsError with the reply's code.
 */
package app.click;

import android.content.Intent;

import app.attachment.BroadcastReceiverHelper;
import app.attachment.FileLogger;
import app.ui.PTTFragment;

import com.dornefen.ptt.PttpModuleJNI;

public class ContactsActionHandler {

    public final BroadcastReceiverHelper contactsReceiver = new BroadcastReceiverHelper() {
        {
            // Priority 1 puts this receiver ahead of priority-0 receivers when the broadcast is
            // ordered.
            filter.setPriority(1);
            final String eventUpdated = PttpModuleJNI.pttp_event_to_str(32);
            filter.addAction(eventUpdated);
            final String eventError = PttpModuleJNI.pttp_event_to_str(33);
            filter.addAction(eventError);
        }

        @Override
        public void onReceive2(Intent intent) {
            String action = intent.getAction();
            FileLogger.verbose("ContactsActionHandler", this + ".onReceive(): " + action);
            PTTFragment host = ContactsActionHandler.this.host;
            // Unregistering first makes the receiver one-shot: a second update or error event
            // after this one is not delivered.
            unregister(host);
            if (action.equals(PttpModuleJNI.pttp_event_to_str(32))) {
                // Both callbacks are posted so they run on the UI thread of the host's activity,
                // not on the receiver's thread.
                host.getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        ContactsActionHandler.this.onContactsUpdated();
                    }
                });

            } else if (action.equals(PttpModuleJNI.pttp_event_to_str(33))) {
                // A reply without the extra yields 0, the same code that reportUnsent passes.
                final int errorResult = intent.getIntExtra("com.dornefen.ptt.intent.extra.CONTACTS_ERROR_RESULT", 0);
                host.getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        ContactsActionHandler.this.onContactsError(errorResult);
                    }
                });
            }
        }
    };

    public PTTFragment host;

    public ContactsActionHandler(PTTFragment host) {
        this.host = host;
        registerReceiver();
        FileLogger.debug(
                "ContactsActionHandler",
                ContactsActionHandler.this + "ContactsActionHandler("
                        + contactsReceiver + ")");
    }


    /** Registers the ContactsReceiver members. */
    public void registerReceiver() {
        contactsReceiver.register(host, "ContactsActionHandler");
    }

    /** Unregisters only the ContactsReceiver members. */
    public void unregisterReceiver() {
        contactsReceiver.unregister(host);
    }

    /**
     * For a request that was never sent (no pttp instance to run its task): stops listening and
     * reports the failure, as an error reply without a code would.
     */
    public void reportUnsent() {
        unregisterReceiver();
        onContactsError(0);
    }

    public void onContactsUpdated() {
        throw null;
    }

    public void onContactsError(int errorResult) {
        throw null;
    }
}
