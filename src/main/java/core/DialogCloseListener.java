package core;

import android.app.Activity;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;

/** Close on a dialog that stands for its activity (kind 0, the licence screen): the activity finishes. */
public final class DialogCloseListener implements MaterialDialog.SingleButtonCallback {
    public final Activity activity;
    public final int kind;

    public DialogCloseListener(Activity activity, int kind) {
        this.activity = activity;
        this.kind = kind;
    }

    @Override
    public void onClick(MaterialDialog dialog, DialogAction which) {
        activity.finish();
    }
}
