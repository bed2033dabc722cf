/*
 * Cancel callback that finishes the given ProviderCode whenever its dialog is cancelled, ignoring
 * which dialog it was.
 */
package app.click;

import android.content.DialogInterface;

import com.dornefen.ptt.ProviderCode;

public final class FinishOnCancelListener implements DialogInterface.OnCancelListener
{
	public final ProviderCode provider;

	@Override
	public final void onCancel(DialogInterface dialog)
	{
		this.provider.finish();
	}

	public FinishOnCancelListener(ProviderCode provider)
	{
		this.provider = provider;
	}
}
