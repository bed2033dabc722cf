package app.click;

import android.content.Context;

import com.dornefen.ptt.PttpContact;
import com.dornefen.ptt.PttpLib;

/**
 * Looks groups up by URI in the PTT library's group list (injected into MessagesViewerFragment).
 */
public class GroupStore {

    public GroupStore() {
    }

    /** A null URI (a chat with a user) is no group. */
    public boolean hasGroup(Context context, String uri) {
        return uri != null && PttpLib.Companion.getInstance(context).hasGroup(uri);
    }

    public PttpContact findGroup(Context context, String uri) {
        return uri == null ? null : PttpLib.Companion.getInstance(context).findGroup(uri);
    }
}
