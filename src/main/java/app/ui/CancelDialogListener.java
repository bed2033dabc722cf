/*
 * Passes the cancel event of a connection-lost dialog to the login fragment, which is looked up
 * from the dialog only when the cancel happens.
 */
package app.ui;

import android.content.DialogInterface;

public final class CancelDialogListener implements DialogInterface.OnCancelListener {

	public final LoginFragment.ConnectionLostDialog dialog;

	@Override
	public final void onCancel(DialogInterface dialogInterface) {
		// Cancelling the dialog cancels the connection of dialog.getLoginFragment().
		LoginFragment.cancelConnection(dialog.getLoginFragment());
	}

	public CancelDialogListener(LoginFragment.ConnectionLostDialog connectionlostdialog) {
		super();
		dialog = connectionlostdialog;
	}
}
