package app.attachment;

import java.io.File;
import java.io.FilenameFilter;

public final class PrefixFileFilter implements FilenameFilter {
	public final IssueReporter owner;

	@Override
	public final boolean accept(File dir, String name) {
		IssueReporter owner = this.owner;
		vb.s_2.i(owner, "this$0");
		vb.s_2.g(name, "name");
		return gb.d_2.M(name, owner.filePrefix, false, 2);
	}

	public PrefixFileFilter(IssueReporter owner) {
		this.owner = owner;
	}
}
