/*
 * Handles the outcome of a contact deletion. Either outcome dismisses the progress dialog, shows a
 * snackbar and clears the fragment's refreshHelper; only success repopulates the list.
 */
package app.ui;

import android.app.ProgressDialog;

import app.click.ContactsActionHandler;

import com.tigoptt.ptt.R;

/**
 * Callback helper used when a contact is deleted.
 */
public class ContactDeleteCallback extends ContactsActionHandler {

	/**
	 * Both fields are set once in the constructor, and the callbacks dereference them without a
	 * check, so they must be non-null.
	 */
	public  final ContactsFragment contactFragment;
	public  final ProgressDialog progress;

	public ContactDeleteCallback(ContactsFragment _contactFragment, PTTFragment parent, ProgressDialog _progress) {
		super(parent);
		contactFragment = _contactFragment;
		progress = _progress;
	}

	@Override
	public void onContactsUpdated() {
		progress.dismiss();
		contactFragment.showSnackBarResource(R.string.ContactList_ContactDeleted);
		contactFragment.populateList();
		contactFragment.refreshHelper = null;
	}

	@Override
	public void onContactsError(int status) {
		progress.dismiss();
		contactFragment.showSnackBarResource(R.string.ContactList_ErrorDeleting);
		contactFragment.refreshHelper = null;
	}
}
