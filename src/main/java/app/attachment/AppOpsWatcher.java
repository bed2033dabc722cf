package app.attachment;

import android.app.AppOpsManager;

import com.dornefen.ptt.DornefenPushToTalk;

public final class AppOpsWatcher implements AppOpsManager.OnOpChangedListener {
	public final PermissionsManager helper;

	@Override
	public final void onOpChanged(String op, String packageName) {
		PermissionsManager helper = this.helper;
		vb.s_2.i(helper, "this$0");
		if(vb.s_2.c("android:system_alert_window", op) && vb.s_2.c(DornefenPushToTalk.instance.getPackageName(), packageName)) {
			// count overlay permission changes for this package
			int parity = helper.overlayRequestCode++ % 2;
		}
	}

	public AppOpsWatcher(PermissionsManager helper) {
		this.helper = helper;
	}
}
