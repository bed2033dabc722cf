package click;

import android.app.Activity;
import android.app.AppOpsManager;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;

import app.attachment.AppOpsWatcher;
import app.attachment.FileLogger;
import app.attachment.PermissionsManager;

/**
 * OK on the overlay explanation: opens the system overlay screen for this app; its result comes
 * back to PTTActivity as request 6732 (the overlay step), and overlay changes are counted by an
 * AppOpsWatcher. Without such a screen the chain goes on with the battery step (6969).
 */
public final class OverlayCallback implements MaterialDialog.SingleButtonCallback {
    public final PermissionsManager helper;
    public final int kind;

    public OverlayCallback(PermissionsManager helper, int kind) {
        this.helper = helper;
        this.kind = kind;
    }

    @Override
    public void onClick(MaterialDialog dialog, DialogAction which) {
        helper.setDialogShowing(false);
        Activity activity = helper.getActivity();
        try {
            if (helper.getOpChangedListener() == null) {
                AppOpsWatcher watcher = new AppOpsWatcher(helper);
                AppOpsManager appOps = (AppOpsManager) activity.getSystemService(Context.APP_OPS_SERVICE);
                if (appOps != null) {
                    appOps.startWatchingMode("android:system_alert_window", activity.getPackageName(), watcher);
                    helper.setOpChangedListener(watcher);
                }
            }
            Intent intent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, Uri.parse("package:" + activity.getPackageName()));
            activity.startActivityForResult(intent, 6732);
        } catch (ActivityNotFoundException e) {
            FileLogger.warn("PermissionsHelper", "no overlay settings screen");
            helper.onRequestResult(6969);
        }
    }
}
