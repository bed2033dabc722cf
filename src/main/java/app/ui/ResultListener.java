/*
 * Single-method callback that receives a ReportIssueFragment as its result.
 */
package app.ui;

public interface ResultListener {
    void onResult(ReportIssueFragment result);
}
