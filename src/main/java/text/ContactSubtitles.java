/*
 * Picks the subtitle text. It is empty when the contact or context is missing, and the raw URI
 * when there is no library or presence is unsupported. Otherwise it is a localized presence string
 * chosen by priority.
 */
package text;

import android.content.Context;

import com.dornefen.ptt.PttpContact;
import com.dornefen.ptt.PttpLib;
import com.dornefen.ptt.PttpPresencePoc;
import com.dornefen.ptt.PttpUser;
import com.tigoptt.ptt.R;

/**
 * The second line of a contact row: the contact's presence, or its address where the server
 * offers no presence.
 */
public final class ContactSubtitles {

    private ContactSubtitles() {
    }

    public static String forContact(PttpContact contact, Context context, PttpLib lib) {
        if (contact == null || context == null) {
            return "";
        }
        if (lib == null || !lib.isPresenceSupported()) {
            return contact.getUri();
        }
        PttpPresencePoc poc = PttpUser.fromContact(contact).getPresencePoc();
        // The order of the checks sets the priority: emergency beats do-not-disturb, which beats
        // online. A presence with none of these shows as offline.
        if (poc.isEmergency()) {
            return context.getString(R.string.Presence_Emergency);
        } else if (poc.isDoNotDisturb()) {
            return context.getString(R.string.Presence_DnD);
        } else if (poc.isOnline()) {
            return context.getString(R.string.Presence_Online);
        }
        return context.getString(R.string.Presence_Offline);
    }
}
