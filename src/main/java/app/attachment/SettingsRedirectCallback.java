/*
 * Dialog button callback that stores true under the given preference key and then starts the
 * stored intent from the permissions manager's activity.
 */
package app.attachment;

import kotlin.jvm.internal.Intrinsics;
import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;

public final class SettingsRedirectCallback implements MaterialDialog.SingleButtonCallback {
	public final SharedPreferences prefs;
	public final String key;
	public final PermissionsManager helper;
	public final Intent intent;

	@Override
	public final void onClick(MaterialDialog dialog, DialogAction which) {
		SharedPreferences prefs = this.prefs;
		PermissionsManager helper = this.helper;
		Intent intent = this.intent;
		Intrinsics.checkNotNullParameter(helper, "this$0");
		Intrinsics.checkNotNullParameter(intent, "$intent");
		Intrinsics.checkNotNullParameter(dialog, "$noName_0");
		Intrinsics.checkNotNullParameter(which, "$noName_1");
		// Any exception, such as no activity able to handle the intent, is swallowed and the click
		// does nothing more; since the flag is written first, it stays set even when the launch
		// throws.
		try {
			prefs.edit().putBoolean(this.key, true).apply();
			Activity activity = helper.getActivity();
			activity.startActivity(intent);
		} catch (Exception e) { }
	}

	public SettingsRedirectCallback(SharedPreferences prefs, String key, PermissionsManager helper, Intent intent) {
		this.prefs = prefs;
		this.key = key;
		this.helper = helper;
		this.intent = intent;
	}
}
