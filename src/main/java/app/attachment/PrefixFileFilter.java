/*
 * Accepts file names that begin with the owning IssueReporter's filePrefix, compared
 * case-sensitively, so a name differing only in the case of its first letter is rejected.
 */
package app.attachment;

import java.io.File;
import java.io.FilenameFilter;

import kotlin.jvm.internal.Intrinsics;
import kotlin.text.StringsKt;

public final class PrefixFileFilter implements FilenameFilter {
	public final IssueReporter owner;

	@Override
	public final boolean accept(File dir, String name) {
		IssueReporter owner = this.owner;
		Intrinsics.checkNotNullParameter(owner, "this$0");
		Intrinsics.checkNotNullExpressionValue(name, "name");
		return StringsKt.startsWith(name, owner.filePrefix, false);
	}

	public PrefixFileFilter(IssueReporter owner) {
		this.owner = owner;
	}
}
