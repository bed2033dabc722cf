package app.ui;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;

import com.dornefen.ptt.DornefenPushToTalk;
import com.dornefen.ptt.PttpLib;
import com.tigoptt.ptt.R;

import app.attachment.FileLogger;
import app.attachment.IssueReporter;
import app.click.ViewClickDispatcher;

/**
 * Issue report form. Every reporter callback is posted to the main looper, so view changes run on
 * the UI thread whichever thread the reporter calls from.
 */
public class ReportIssueFragment extends HiltSettingsFragmentBase {
    public Button sendButton;
    public EditText descriptionInput;
    public ProgressBar progressBar;
    public final Handler mainHandler = new Handler(Looper.getMainLooper());
    public final IssueReporter.ReportListener reportCallback = new IssueReporter.ReportListener() {
        @Override
        public void onProgress(int i) {
            ReportIssueFragment.this.mainHandler.post(new ProgressRunnable(ReportIssueFragment.this, i));
        }

        @Override
        public void onFinished() {
            ReportIssueFragment.this.mainHandler.post(new androidx.appcompat.widget.b1_2(ReportIssueFragment.this, 2));
        }

        @Override
        public void onResult(boolean z) {
            ReportIssueFragment.this.mainHandler.post(new ReportSendResultRunnable(ReportIssueFragment.this, z));
        }
    };

    @Override
    public String getSubtitle() {
        return DornefenPushToTalk.getStringById(R.string.Menu_ReportIssue);
    }

    @Override
    public void T(Bundle bundle) {
        super.T(bundle);
        FileLogger.debug("ReportIssueFragment", this + ".onCreate()");
        w0(true);
        layoutId = R.layout.report_issue;
    }

    @Override
    public void U(Menu menu, MenuInflater inflater) {
        // Closed and emptied, so this screen shows no option items.
        menu.close();
        menu.clear();
    }

    @Override
    public View V(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(layoutId, container, false);
        FileLogger.debug("ReportIssueFragment", this + ".onCreateView()");
        if (null == v) {
            return null;
        }
        Button button = (Button) v.findViewById(R.id.reportIssueSendButton);
        this.sendButton = button;
        this.descriptionInput = (EditText) v.findViewById(R.id.reportIssueDescriptionInput);
        this.progressBar = (ProgressBar) v.findViewById(R.id.pbLoadingReport);
        button.setOnClickListener(new ViewClickDispatcher(this, 3));
        return v;
    }

    @Override
    public void d0() {
        H = true;

        // Passes null in place of reportCallback, which f0 registers.
        PttpLib.Companion.getInstance(this.getApplicationContext()).updateProgress(null);
    }

    @Override
    public void f0() {
        super.f0();

        PttpLib pttpLib = PttpLib.Companion.getInstance(this.getApplicationContext());
        // If a report is still running, input and button stay disabled until
        // ReportSendResultRunnable enables them again.
        if (pttpLib.progressTracker.inProgress) {
            this.descriptionInput.setEnabled(false);
            this.sendButton.setEnabled(false);
        }

        // Registered after the progress check, so callbacks from a running report update this
        // view.
        pttpLib.updateProgress(this.reportCallback);
    }
}
