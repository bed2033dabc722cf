/*
 * Dialog button callback that hands the captured code field and spinner to ProviderCode.submitCode
 * with the flag true; ProviderCodeSaveCallback does the same but passes false, so the two buttons
 * differ only in that flag.
 */
package app.click;

import android.widget.EditText;
import android.widget.Spinner;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.dornefen.ptt.ProviderCode;

public final class ProviderCodeApplyCallback implements MaterialDialog.SingleButtonCallback
{
	public final ProviderCode providerCode;
	public final EditText input;
	public final Spinner spinner;

	@Override
	public final void onClick(MaterialDialog materialDialog, DialogAction dialogAction)
	{
		this.providerCode.submitCode(this.input, this.spinner, true);
	}

	public ProviderCodeApplyCallback(ProviderCode providerCode, EditText input, Spinner spinner)
	{
		this.providerCode = providerCode;
		this.input = input;
		this.spinner = spinner;
	}
}
