/*
 * When the reconnect dialog is cancelled, logs the cancellation and sets the dialog's progress to
 * zero. If the library currently has a SIP service, it also disconnects it through the native
 * binding, using the service's native pointer.
 */
package app.ui;

import android.content.DialogInterface;

import app.attachment.FileLogger;

import com.afollestad.materialdialogs.MaterialDialog;
import com.dornefen.ptt.PttpModuleJNI;
import com.dornefen.ptt.PttpLib;
import com.dornefen.ptt.PttpSipService;

public final class ReconnectCancelListener implements DialogInterface.OnCancelListener {

    public final PttpLib app;
    public final LoginFragment.ReconnectDialog dialog;

    @Override
    public final void onCancel(DialogInterface dialog) {
        MaterialDialog reconnectDialog = this.dialog;
        FileLogger.info("ReconnectProgress", "Reconnection canceled by user");
        reconnectDialog.setProgress(0);
        PttpSipService service = app.getSipService();
        // A null service is skipped, leaving only the progress reset and the log entry.
        if (service != null) {
            PttpModuleJNI.PttpSipService_disconnect(service.swigCPtr, service);
        }
    }

    public ReconnectCancelListener(LoginFragment.ReconnectDialog dialog, PttpLib app) {
        this.dialog = dialog;
        this.app = app;
    }
}
