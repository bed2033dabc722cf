/*
 * Dialog button callback that passes the captured code field and spinner to
 * ProviderCode.submitCode with the flag false, the counterpart of ProviderCodeApplyCallback, which
 * passes true; the dialog and pressed action are not used.
 */
package app.click;

import android.widget.EditText;
import android.widget.Spinner;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.dornefen.ptt.ProviderCode;

public final class ProviderCodeSaveCallback implements MaterialDialog.SingleButtonCallback
{
	public final ProviderCode providerCode;
	public final EditText input;
	public final Spinner spinner;

	@Override
	public final void onClick(MaterialDialog materialDialog, DialogAction dialogAction)
	{
		this.providerCode.submitCode(this.input, this.spinner, false);
	}

	public ProviderCodeSaveCallback(ProviderCode providerCode, EditText input, Spinner spinner)
	{
		this.providerCode = providerCode;
		this.input = input;
		this.spinner = spinner;
	}
}
