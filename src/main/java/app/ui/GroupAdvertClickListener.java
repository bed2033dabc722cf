/*
 * Click handler for a group advert in the message list. It calls the advertised group through the
 * library and shows the call screen when the fragment still has an activity. Then it switches the
 * messages fragment to mode 3.
 */
package app.ui;

import android.view.View;

import com.dornefen.ptt.PTTActivity;
import com.dornefen.ptt.PttpGroupAdvert;
import com.dornefen.ptt.PttpLib;

public final class GroupAdvertClickListener implements View.OnClickListener {
    public final PttpGroupAdvert ad;
    public final PttpLib client;
    public final MessagesViewerFragment.MessageAdapter.MessageRowVisitor holder;

    public GroupAdvertClickListener(MessagesViewerFragment.MessageAdapter.MessageRowVisitor messageRowVisitor, PttpLib pttpLib, PttpGroupAdvert pttpGroupAdvert) {
        this.holder = messageRowVisitor;
        this.client = pttpLib;
        this.ad = pttpGroupAdvert;
    }

    @Override
    public final void onClick(View view) {
        MessagesViewerFragment.MessageAdapter.MessageRowVisitor messageRowVisitor = this.holder;
        PttpLib pttpLib = this.client;
        PttpGroupAdvert pttpGroupAdvert = this.ad;
        pttpLib.callGroup(pttpGroupAdvert.getAdvertised());
        PTTActivity activity = (PTTActivity) messageRowVisitor.adapter.fragment.getActivity();
        if (activity != null) {
            activity.showCallScreen();
        }
        // The mode switch also runs when there is no activity, so it does not depend on the call
        // screen being shown.
        messageRowVisitor.adapter.fragment.setMode(3);
    }
}
