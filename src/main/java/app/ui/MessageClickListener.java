/*
 * Serves two click roles in one class, chosen by type. With type 0 the fields are a
 * MessagesFragment adapter, a PttpMessage and a missed-count TextView, and a tap opens a messages
 * viewer for that chat, then marks the message read. With any other type the fields are a row
 * visitor, a PttpLib and a callback request, and a tap calls the request's remote user and shows
 * the call screen. The constructor arguments must match the type, or the casts throw
 * ClassCastException.
 */
package app.ui;

import android.view.View;
import android.widget.TextView;

import com.dornefen.ptt.PTTActivity;
import com.dornefen.ptt.PttpCallbackRequest;
import com.dornefen.ptt.PttpLib;
import com.dornefen.ptt.PttpMessage;
import com.dornefen.ptt.PttpModuleJNI;
import com.dornefen.ptt.PttpUser;

/**
 * Click handler for message rows (type 0) and callback requests (other types).
 */
public final class MessageClickListener implements View.OnClickListener
{
	public final Object host;
	public final Object message;
	public final Object view;
	/**
	 * 0 selects the message-row branch; every other value selects the callback-request branch.
	 */
	public final int type;

	public MessageClickListener(Object host, Object message, Object view, int type)
	{
		this.type = type;
		this.host = host;
		this.message = message;
		this.view = view;
	}

	@Override
	public final void onClick(View v)
	{
		switch (type) {
			case 0: {
				MessagesFragment.MessageAdapter host = (MessagesFragment.MessageAdapter) this.host;
				PttpMessage mesg = (PttpMessage) this.message;
				TextView missedIndicator = (TextView) this.view;

				// start messaging viewer with chosen chat
				final app.ui.MessagesViewerFragment viewer = new MessagesViewerFragment();

				viewer.remoteUri = mesg.getRemote().getUri();
				viewer.sender = mesg.getSender().getName();
				viewer.groupUri = mesg.getGroup().getUri();
				viewer.groupName = mesg.getGroup().getName();
				// Message type 1 opens as a contact, 2 as a group and 3 as a server; other types
				// leave the viewer's default peerType.
				if (mesg.getType() == 1) {
					viewer.peerType = MessagesViewerFragment.PeerType.CONTACT;
				} else if (mesg.getType() == 2) {
					viewer.peerType = MessagesViewerFragment.PeerType.GROUP;
				} else if (mesg.getType() == 3) {
					viewer.peerType = MessagesViewerFragment.PeerType.SERVER;
				}

				PTTActivity host2 = (PTTActivity) host.fragment.getActivity();
				// The viewer is added only when the fragment is attached to an activity, but the
				// message is marked read either way.
				if (host2 != null) {
					host2.addFragment(viewer);
				}

				// mark the message as read and hide its missed indicator
				PttpModuleJNI.PttpMessage_setRead(mesg.cPtr, mesg);
				missedIndicator.setVisibility(View.GONE);
				return;
			}
			default: {
				MessagesViewerFragment.MessageAdapter.MessageRowVisitor host = (MessagesViewerFragment.MessageAdapter.MessageRowVisitor) this.host;
				PttpLib ptt = (PttpLib) this.message;
				PttpCallbackRequest request = (PttpCallbackRequest) this.view;

				// getClass throws on null, acting as a null check on the visitor.
				host.getClass();
				// The user is rebuilt from the request's remote URI and name before calling.
				PttpUser otherUser = new PttpUser(request.getRemote().getUri(), request.getRemote().getName());
				ptt.callUser(otherUser);

				PTTActivity host2 = (PTTActivity) host.adapter.fragment.getActivity();
				if (host2 != null) {
					host2.showCallScreen();
				}
				// Runs even when no activity is attached and showCallScreen was skipped.
				host.adapter.fragment.setMode(3);
			}
		}
	}
}
