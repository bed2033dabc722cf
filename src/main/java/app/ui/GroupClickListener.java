/*
 * Calls the group that the messages fragment currently shows, using the library's listed group
 * when one exists.
 */
package app.ui;

import android.view.View;

import app.attachment.FileLogger;
import com.dornefen.ptt.PttpGroup;
import com.dornefen.ptt.PttpLib;

public final class GroupClickListener implements View.OnClickListener {
    public final PttpLib client;
    public final MessagesViewerFragment fragment;

    public GroupClickListener(MessagesViewerFragment messagesViewerFragment, PttpLib pttpLib) {
        this.fragment = messagesViewerFragment;
        this.client = pttpLib;
    }

    @Override
    public final void onClick(View view) {
        String groupUri = this.fragment.groupUri;
        if (this.client.hasGroup(groupUri)) {
            this.client.callGroup(this.client.findGroup(groupUri));
        } else {
            FileLogger.warn("PttpLib", "Calling Group (" + groupUri + ") which is not in list.");
            this.client.callGroup(new PttpGroup(groupUri));
        }
    }
}
