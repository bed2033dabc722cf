/*
 * Holds the state of an issue report: the context, two listeners, lists of log files and
 * attachments, and progress, attempt and status values read through getters. filePrefix marks
 * report files for PrefixFileFilter.
 */
package app.attachment;

import android.content.Context;

import java.util.ArrayList;

import kotlin.jvm.internal.Intrinsics;

public final class IssueReporter {
	public final String logTag;
	public final ReportListener callback;
	public final ArrayList<String> logFiles;
	public final ArrayList<String> attachments;
	public final Context context;
	public final String filePrefix;
	public int progress;
	public int attempts;
	public int lastStatus;
	public boolean sending;
	public ReportListener listener;

	public interface ReportListener {
		void onResult(boolean success);
		void onFinished();
		void onProgress(int progress);
	}

	/**
	 * The Kotlin check throws if context is null; callback is stored as given and may be null.
	 */
	public IssueReporter(Context context, ReportListener callback) {
		Intrinsics.checkNotNullParameter(context, "context");
		this.context = context;
		this.callback = callback;
		this.logTag = "IssueReporter";
		this.logFiles = new ArrayList<>();
		this.attachments = new ArrayList<>();
		this.filePrefix = "dornefenBugReport_";
	}

	/**
	 * Separate from the constructor's callback; replaces any listener set earlier.
	 */
	public void setListener(ReportListener listener) {
		this.listener = listener;
	}

	public boolean isSending() {
		return sending;
	}

	public int getAttempts() {
		return attempts;
	}

	public int getLastStatus() {
		return lastStatus;
	}

	public int getProgress() {
		return progress;
	}

	public void setProgress(int progress) {
		this.progress = progress;
	}
}
