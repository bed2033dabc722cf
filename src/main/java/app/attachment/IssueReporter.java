package app.attachment;

import android.content.Context;

import java.util.ArrayList;

public final class IssueReporter {
	public final String tag;
	public final ReportListener listener;
	public final ArrayList<String> files;
	public final ArrayList<String> attachments;
	public final Context context;
	public final String filePrefix;
	public int progress;
	public int total;
	public int count;
	public boolean busy;
	public ReportListener currentListener;

	public interface ReportListener {
		void onResult(boolean success);
		void onFinished();
		void onProgress(int progress);
	}

	public IssueReporter(Context context, ReportListener callback) {
		vb.s_2.i(context, "context");
		this.context = context;
		this.listener = callback;
		this.tag = "IssueReporter";
		this.files = new ArrayList<>();
		this.attachments = new ArrayList<>();
		this.filePrefix = "dornefenBugReport_";
	}
}
