package core;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.dornefen.ptt.PTTActivity;
import com.dornefen.ptt.PttpLib;

import app.attachment.FileLogger;

/** OK on the logout question: the client leaves the server and the login screen is shown. */
public final class LogoutCallback implements MaterialDialog.SingleButtonCallback {
    public final PTTActivity activity;
    public final int kind;

    public LogoutCallback(PTTActivity activity, int kind) {
        this.activity = activity;
        this.kind = kind;
    }

    @Override
    public void onClick(MaterialDialog dialog, DialogAction which) {
        FileLogger.info("PttActivity", "User pressed logout button");
        PttpLib.Companion.getInstance(activity.getApplicationContext()).disconnect();
        activity.setMode(2);
    }
}
