/*
 * Watches app-op changes and bumps the permissions manager's overlay request counter whenever the
 * system-alert-window op changes for this app's own package.
 */
package app.attachment;

import kotlin.jvm.internal.Intrinsics;
import android.app.AppOpsManager;

import com.dornefen.ptt.DornefenPushToTalk;

public final class AppOpsWatcher implements AppOpsManager.OnOpChangedListener {
	public final PermissionsManager helper;

	@Override
	public final void onOpChanged(String op, String packageName) {
		PermissionsManager helper = this.helper;
		Intrinsics.checkNotNullParameter(helper, "this$0");
		// Both the op name and the package must match; changes to other ops, or the same op for
		// other apps, leave the counter alone.
		if(Intrinsics.areEqual("android:system_alert_window", op) && Intrinsics.areEqual(DornefenPushToTalk.instance.getPackageName(), packageName)) {
			// count overlay permission changes for this package
			int parity = helper.getOverlayRequestCode() % 2;
			helper.setOverlayRequestCode(helper.getOverlayRequestCode() + 1);
		}
	}

	public AppOpsWatcher(PermissionsManager helper) {
		this.helper = helper;
	}
}
