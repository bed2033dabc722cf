/*
 * Widens a dialog button when the dialog is shown, so the button spans nearly the full width of
 * the dialog's content view.
 */
package app.attachment;

import android.content.DialogInterface;
import android.widget.TextView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.afollestad.materialdialogs.internal.MDButton;

public final class DialogWidthFixer implements DialogInterface.OnShowListener {
	public final MaterialDialog dialog;
	public final MDButton button;

	@Override
	public final void onShow(DialogInterface dialogInterface) {
		int i;
		MaterialDialog dialog = this.dialog;
		TextView view = this.button;
		TextView textView = dialog.getContentView();
		if (textView != null) {
			// Target width is the content width minus twice the button's right padding minus 2;
			// e.g. 600 − 2×16 − 2 = 566.
			i = textView.getWidth() - view.getPaddingRight() * 2 - 2;
		} else {
			i = 0;
		}
		// Only ever grows the button; a missing content view gives 0, so nothing changes.
		if (i > 0 && i > view.getWidth()) {
			view.setWidth(i);
		}
	}

	public DialogWidthFixer(MaterialDialog dialog, MDButton button) {
		this.dialog = dialog;
		this.button = button;
	}
}
