/*
 * Handles the outcome of a group deletion. Either outcome dismisses the progress dialog, shows a
 * snackbar and clears refreshHelper; only success repopulates the list.
 */
package app.ui;

import android.app.ProgressDialog;

import app.click.ContactsActionHandler;

import com.tigoptt.ptt.R;

/**
 * Callback helper used when a group is deleted.
 */
public class GroupDeleteCallback extends ContactsActionHandler {
	public  final ContactsFragment groupFragment;
	public  final ProgressDialog progress;

	public GroupDeleteCallback(ContactsFragment _groupFragment, PTTFragment parent, ProgressDialog _progress) {
		super(parent);
		groupFragment = _groupFragment;
		progress = _progress;
	}

	@Override
	public void onContactsUpdated() {
		progress.dismiss();
		groupFragment.showSnackBarResource(R.string.Groups_GroupDeleted);
		groupFragment.populateList();
		groupFragment.refreshHelper = null;
	}

	@Override
	public void onContactsError(int status) {
		progress.dismiss();
		String error;
		// Only status 2 selects the message named for an existing group; any other status,
		// including 0 or a negative value, gets the generic delete-failed text.
		if (status != 2) {
			error = groupFragment.getString(R.string.Groups_DeleteFailed);
		} else {
			error = groupFragment.getString(R.string.Messages_ErrorGroupExists);
		}
		groupFragment.showSnackBar(error);
		groupFragment.refreshHelper = null;
	}
}
