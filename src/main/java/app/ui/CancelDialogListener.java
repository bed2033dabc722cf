package app.ui;

import android.content.DialogInterface;

public final class CancelDialogListener implements DialogInterface.OnCancelListener {

	public final LoginFragment.ConnectionLostDialog dialog;

	@Override
	public final void onCancel(DialogInterface dialogInterface) {
		// Cancelling the dialog cancels the connection of dialog.this$0$.
		LoginFragment.cancelConnection(dialog.this$0$);
	}

	public CancelDialogListener(LoginFragment.ConnectionLostDialog connectionlostdialog) {
		super();
		dialog = connectionlostdialog;
	}
}
