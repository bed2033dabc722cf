/*
 * Screen for sending an issue report with a typed description. onCreateView keeps the input,
 * button and progress bar in fields. onResume registers reportCallback with the library and
 * disables the form if a send is still running, and onPause unregisters it. Report callbacks may
 * come from any thread, so each one posts its work to a main-thread handler before touching views.
 * The result is handled by ReportSendResultRunnable.
 */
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
import android.widget.Toast;

import com.dornefen.ptt.DornefenPushToTalk;
import com.dornefen.ptt.PttpLib;
import com.tigoptt.ptt.R;

import app.attachment.FileLogger;
import app.attachment.IssueReporter;
import app.click.ViewClickDispatcher;

public class ReportIssueFragment extends Hilt_ReportIssueFragment {
    public Button sendButton;
    public EditText descriptionInput;
    public ProgressBar progressBar;
    /**
     * Bound to the main looper so callbacks from any thread can change views safely on the UI
     * thread.
     */
    public final Handler mainHandler = new Handler(Looper.getMainLooper());
    public final IssueReporter.ReportListener reportCallback = new IssueReporter.ReportListener() {
        @Override
        public void onProgress(int i) {
            // Each progress value is posted as its own runnable, and they run in the order they
            // were posted.
            ReportIssueFragment.this.mainHandler.post(new ProgressRunnable(ReportIssueFragment.this, i));
        }

        @Override
        public void onFinished() {
            // The report ended without files: the form is enabled again and the failure shown.
            ReportIssueFragment.this.mainHandler.post(() -> {
                descriptionInput.setEnabled(true);
                sendButton.setEnabled(true);
                Toast.makeText(getAppContext(), R.string.Report_Send_Failed_Files_Not_Found, Toast.LENGTH_LONG).show();
            });
        }

        @Override
        public void onResult(boolean z) {
            // The result runnable clears and re-enables the form and shows a toast for either
            // outcome.
            ReportIssueFragment.this.mainHandler.post(new ReportSendResultRunnable(ReportIssueFragment.this, z));
        }
    };

    @Override
    public String getSubtitle() {
        return DornefenPushToTalk.getStringById(R.string.Menu_ReportIssue);
    }

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        FileLogger.debug("ReportIssueFragment", this + ".onCreate()");
        setHasOptionsMenu(true);
        layoutId = R.layout.report_issue;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Closes any open menu and then removes every item, so this screen shows no options.
        menu.close();
        menu.clear();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(layoutId, container, false);
        FileLogger.debug("ReportIssueFragment", this + ".onCreateView()");
        if (null == v) {
            return null;
        }
        Button button = (Button) v.findViewById(R.id.reportIssueSendButton);
        this.sendButton = button;
        this.descriptionInput = (EditText) v.findViewById(R.id.reportIssueDescriptionInput);
        this.progressBar = (ProgressBar) v.findViewById(R.id.pbLoadingReport);
        // The send click goes to ViewClickDispatcher with kind 3 and this fragment.
        button.setOnClickListener(new ViewClickDispatcher(this, 3));
        return v;
    }

    @Override
    public void onPause() {
        super.onPause();

        // Passes null in place of reportCallback, which onResume registers.
        PttpLib.Companion.getInstance(this.getAppContext()).updateProgress(null);
    }

    @Override
    public void onResume() {
        super.onResume();

        PttpLib pttpLib = PttpLib.Companion.getInstance(this.getAppContext());
        // A send started before the pause may still be running; the form stays disabled until a
        // finished or result callback enables it again.
        if (pttpLib.getProgressTracker().sending) {
            this.descriptionInput.setEnabled(false);
            this.sendButton.setEnabled(false);
        }

        // Registered only after onCreateView has set the view fields, because every callback uses
        // them.
        pttpLib.updateProgress(this.reportCallback);
    }
}
