/*
 * Dialog cancel callback whose kind picks the action: kind 0 finishes the ProviderCode owner, and
 * any other kind cancels the connection of the owning connect dialog's login fragment.
 */
package app.click;

import android.content.DialogInterface;

import app.ui.LoginFragment;

import com.dornefen.ptt.ProviderCode;

public final class CancelListener implements DialogInterface.OnCancelListener
{
	public final int kind;
	public final Object owner;

	@Override
	public final void onCancel(DialogInterface dialog)
	{
		switch (kind)
		{
			case 0:
			((ProviderCode) owner).finish();
			break;

			default:
			LoginFragment.cancelConnection(((LoginFragment.ConnectDialog) owner).loginFragment);
			break;
		}
	}

	public CancelListener(Object owner, int kind)
	{
		this.kind = kind;
		this.owner = owner;
	}
}
