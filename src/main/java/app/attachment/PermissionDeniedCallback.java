/*
 * Handles the button on a permission-denied dialog: it clears the manager's dialog-showing flag,
 * then either requests the permissions again or opens the app's system settings page. Settings win
 * when any listed permission is ungranted and no longer eligible for a rationale, which the code
 * treats as "don't ask again". The outcome returns to the activity under requestCode or
 * settingsRequestCode respectively.
 */
package app.attachment;

import kotlin.jvm.internal.Intrinsics;
import android.app.Activity;
import androidx.core.app.ActivityCompat;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;

public final class PermissionDeniedCallback implements MaterialDialog.SingleButtonCallback {
	public final PermissionsManager helper;
	public final String[] permissions;
	public final int requestCode;
	public final int settingsRequestCode;

	@Override
	public final void onClick(MaterialDialog dialog, DialogAction which) {
		PermissionsManager helper = this.helper;
		String[] permissions = this.permissions;
		int requestCode = this.requestCode;
		int settingsRequestCode = this.settingsRequestCode;
		Intrinsics.checkNotNullParameter(helper, "this$0");
		Intrinsics.checkNotNullParameter(permissions, "$permissions");
		Intrinsics.checkNotNullParameter(dialog, "$noName_0");
		Intrinsics.checkNotNullParameter(which, "$noName_1");
		helper.setDialogShowing(false);
		FileLogger.debug("PermissionsHelper", "shouldNavigateToSettings");
		boolean denied = false;
		// Runtime permission checks exist only from API 23, so older devices skip the scan and
		// always request again.
		if (Build.VERSION.SDK_INT >= 23) {
			int length = permissions.length;
			search: {
				for (int i = 0; i < length; i++) {
					String permission = permissions[i];
					Activity activity2 = helper.getActivity();
					boolean rationale = activity2.shouldShowRequestPermissionRationale(permission);
					// A false rationale also occurs for an already granted permission, so the
					// grant check below tells the cases apart; the labeled break ends the scan at
					// the first match.
					if (!rationale) {
						Activity activity = helper.getActivity();
						if (activity.checkSelfPermission(permission) != PackageManager.PERMISSION_GRANTED) {
							FileLogger.info("PermissionsHelper", Intrinsics.stringPlus(permission, " denied with don't ask again"));
							denied = true;
							break search;
						}
					}
				}
			}
		}
		if (!denied) {
			FileLogger.info("PermissionsHelper", "permissions denied, ask again");
			Activity activity = helper.getActivity();
			ActivityCompat.requestPermissions(activity, permissions, requestCode);
		} else {
			FileLogger.info("PermissionsHelper", "permissions denied with don't ask again. Go to settings");
			FileLogger.debug("PermissionsHelper", "navigateToSettings");
			Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
					Uri.parse(Intrinsics.stringPlus("package:", helper.getActivity().getPackageName())));
			Activity activity = helper.getActivity();
			// settingsRequestCode lets the activity tell the return from settings apart from an
			// ordinary permission result.
			activity.startActivityForResult(intent, settingsRequestCode);
		}
	}

	public PermissionDeniedCallback(PermissionsManager helper, String[] permissions, int requestCode, int settingsRequestCode) {
		this.helper = helper;
		this.permissions = permissions;
		this.requestCode = requestCode;
		this.settingsRequestCode = settingsRequestCode;
	}
}
