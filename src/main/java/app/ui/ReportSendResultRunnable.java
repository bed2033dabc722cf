/*
 * Resets the report form on the main thread when a send ends and shows a success or failure toast
 * chosen by the result flag.
 */
package app.ui;

import android.widget.Toast;

import com.tigoptt.ptt.R;

public final class ReportSendResultRunnable implements Runnable {
    public final ReportIssueFragment fragment;
    public final boolean success;

    public ReportSendResultRunnable(ReportIssueFragment fragment, boolean success) {
        this.fragment = fragment;
        this.success = success;
    }

    @Override
    public final void run() {
        ReportIssueFragment fragment = this.fragment;
        boolean success = this.success;

        // The description is cleared even when the send fails, so a failed report has to be typed
        // again.
        fragment.descriptionInput.getText().clear();
        fragment.descriptionInput.setEnabled(true);
        fragment.sendButton.setEnabled(true);

        if (success) {
            Toast.makeText(fragment.getAppContext(), R.string.Report_Send_Success, Toast.LENGTH_LONG).show();
        } else {
            Toast.makeText(fragment.getAppContext(), R.string.Report_Send_Failed, Toast.LENGTH_LONG).show();
        }
    }
}
