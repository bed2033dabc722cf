/*
 * Runs when a dialog button is pressed to delete the named group. It looks up the group, shows a
 * progress dialog that cannot be cancelled, and queues a ContactRemoveTask on the pttp executor.
 * Before queuing, it replaces the fragment's refreshHelper with a GroupDeleteCallback that holds
 * that progress dialog, so later reports reach it.
 */
package app.ui;

import android.app.ProgressDialog;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.dornefen.ptt.PttpGroup;
import com.dornefen.ptt.PttpLib;
import com.dornefen.ptt.pttp;
import com.tigoptt.ptt.R;

import app.click.ContactRemoveTask;

public final class DeleteGroupCallback implements MaterialDialog.SingleButtonCallback {

    public final ContactsFragment f;

    public final String groupName;

    public final PttpLib pttService;

    public DeleteGroupCallback(
            ContactsFragment f,
            PttpLib pttService,
            String groupName) {
        this.f = f;
        this.pttService = pttService;
        this.groupName = groupName;
    }

    @Override
    public final void onClick(
            MaterialDialog dialog, DialogAction which) {
        final ContactsFragment f = this.f;
        final PttpLib pttService = this.pttService;
        final String groupName = this.groupName;

        PttpGroup group = pttService.findGroup(groupName);
        ProgressDialog pd = new ProgressDialog(f.getActivity());
        pd.setTitle(R.string.Groups_PushToTalk);
        pd.setIcon(0);
        pd.setIndeterminate(true);
        pd.setCancelable(false);
        pd.setMessage(f.getString(R.string.Groups_DeletingGroup));
        pd.show();
        // Assigned before the branch below, so the else path can call reportUnsent on this new
        // helper and reach the progress dialog just shown.
        f.refreshHelper = new GroupDeleteCallback(f, f, pd);
        PttpLib service = PttpLib.Companion.getInstance(f.getAppContext());
        pttp pttp = service.getPttp();
        // With no pttp instance, nothing is queued and the failure is reported through the helper
        // instead.
        if (pttp != null) {
            pttp.runOnExecutor(new ContactRemoveTask(pttp, group), null);
        } else {
            f.refreshHelper.reportUnsent();
        }
    }
}
