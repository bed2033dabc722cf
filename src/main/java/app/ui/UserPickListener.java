/*
 * Opens a messages viewer for a user picked in the contact picker, adding it to the host
 * fragment's activity when one is attached.
 */
package app.ui;

import com.dornefen.ptt.PTTActivity;
import com.dornefen.ptt.PttpUser;

import java.util.List;

/**
 * A callback that opens the messaging view for a picked contact.
 */
public class UserPickListener implements ContactPickerFragment.SelectionListener
{
	public final MessagesFragment host;

	public UserPickListener(MessagesFragment chatsFragment)
	{
		this.host = chatsFragment;
	}

	/**
	 * List changes are ignored; only a single toggled user opens a viewer.
	 */
	@Override
	public void onUsersChanged(List<PttpUser> users)
	{
	}

	@Override
	public void onUserToggled(PttpUser user)
	{
		app.ui.MessagesViewerFragment viewer = MessagesViewerFragment.newForUser(user);

		PTTActivity host = (PTTActivity) this.host.getActivity();
		// Skipped when the fragment is detached.
		if (host != null) { host.addFragment(viewer); }
	}
}
