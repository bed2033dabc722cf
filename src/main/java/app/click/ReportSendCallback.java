/*
 * Issue-report listener that shows long toasts in the owner's context: a success or failure
 * message from onResult, and a files-not-found message from onFinished. Progress updates are
 * ignored.
 */
package app.click;

import android.widget.Toast;

import app.attachment.IssueReporter;
import com.dornefen.ptt.PttpLib;
import com.tigoptt.ptt.R;

public final class ReportSendCallback implements IssueReporter.ReportListener {
   public final PttpLib owner;

   @Override
   public void onFinished() {
      // Duration 1 is Toast.LENGTH_LONG.
      Toast.makeText(this.owner.context, R.string.Report_Send_Failed_Files_Not_Found, 1).show();
   }

   @Override
   public void onProgress(int progress) {
   }

   @Override
   public void onResult(boolean success) {
      // success picks the message; the toast is shown on either outcome.
      if (success) {
         Toast.makeText(this.owner.context, R.string.Report_Send_Success, 1).show();
      } else {
         Toast.makeText(this.owner.context, R.string.Report_Send_Failed, 1).show();
      }

   }

   public ReportSendCallback(PttpLib owner) {
      super();
      this.owner = owner;
   }
}
