/*
 * Runs a stored Kotlin callback when a dialog is dismissed; a null callback makes the Kotlin null
 * check throw instead.
 */
package app.attachment;

import android.content.DialogInterface;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Intrinsics;

public final class DismissListener implements DialogInterface.OnDismissListener {
	public final Function0<?> callback;

	@Override
	public final void onDismiss(DialogInterface dialog) {
		Function0<?> callback = this.callback;
		Intrinsics.checkNotNullParameter(callback, "$callback");
		callback.invoke();
	}

	public DismissListener(Function0<?> callback) {
		this.callback = callback;
	}
}
