package app.attachment;

import android.content.DialogInterface;

public final class DismissListener implements DialogInterface.OnDismissListener {
	public final za.a_2 callback;

	@Override
	public final void onDismiss(DialogInterface dialog) {
		za.a_2 callback = this.callback;
		vb.s_2.i(callback, "$callback");
		callback.a();
	}

	public DismissListener(za.a_2 callback) {
		this.callback = callback;
	}
}
