/*
 * Sets the stored value on the report-issue fragment's progress bar when run, animating the change
 * on API level 24 and later, where the two-argument setProgress exists.
 */
package app.ui;

import android.os.Build;

public final class ProgressRunnable implements Runnable {

    public final int progress;
    public final ReportIssueFragment fragment;

    @Override
    public final void run() {
        ReportIssueFragment fragment = this.fragment;
        int n = this.progress;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            fragment.progressBar.setProgress(n, true);
        } else {
            fragment.progressBar.setProgress(n);
        }
    }

    public ProgressRunnable(ReportIssueFragment fragment, int progress) {
        this.fragment = fragment;
        this.progress = progress;
    }
}
