/*
 * Acts both as a dialog button callback and as a simple-list item callback; fragment and param
 * hold objects whose types depend on the use. As a button callback with n of 0, it parses the code
 * typed in the About screen's dialog and adds the account settings fragment when the code matches.
 * With any other n, it shows a blocking progress dialog, installs a ContactDeleteCallback and
 * submits a ContactRemoveTask for the user. As a list callback, choosing item 0 for a message
 * opens a delete confirmation whose OK button goes to DialogButtonCallback.
 */
package app.ui;

import android.app.ProgressDialog;
import android.widget.EditText;

import androidx.fragment.app.FragmentActivity;

import app.click.ContactRemoveTask;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.afollestad.materialdialogs.simplelist.MaterialSimpleListAdapter;
import com.afollestad.materialdialogs.simplelist.MaterialSimpleListItem;
import com.dornefen.ptt.PTTActivity;
import com.dornefen.ptt.PttpMessage;
import com.dornefen.ptt.PttpLib;
import com.dornefen.ptt.PttpUser;
import com.dornefen.ptt.pttp;
import com.tigoptt.ptt.R;

public final class DialogActionListener implements MaterialDialog.SingleButtonCallback,
        MaterialSimpleListAdapter.Callback {

    public final Object fragment;
    public final Object param;
    /**
     * Mode for onClick: 0 expects an AboutFragment and an EditText; any other value expects a
     * ContactsFragment and a PttpUser.
     */
    public final int n;

    @Override
    public void onClick(final MaterialDialog dialog, final DialogAction which) {
        switch (n) {
            case 0: {
                AboutFragment fragment = (AboutFragment) this.fragment;
                final EditText edit_text = (EditText) param;
                try {
                    // Empty or non-numeric text throws NumberFormatException, which is caught and
                    // ignored, so a bad entry does nothing.
                    int value = Integer.parseInt(edit_text.getText().toString());
                    // code that opens the account settings
                    if (value == 1985) {
                        AccountFragment account = new AccountFragment();
                        PTTActivity ptt = (PTTActivity) fragment.getActivity();
                        if (ptt != null) {
                            ptt.addFragment(account);
                        }
                    }
                } catch (NumberFormatException ignore) { }
                break;
            }
            default: {
                ContactsFragment fragment = (ContactsFragment) this.fragment;
                final PttpUser user = (PttpUser) param;

                ProgressDialog progress = new ProgressDialog(fragment.getActivity());
                progress.setTitle(R.string.ContactList_PushToTalk);
                progress.setIcon(0);
                progress.setIndeterminate(true);
                // Not cancelable, so back presses and outside taps cannot close it.
                // ContactDeleteCallback receives this dialog.
                progress.setCancelable(false);
                progress.setMessage(fragment.getText(R.string.ContactList_DeletingContact));
                progress.show();
                // Installed before the task is queued, so the callback is in place on both
                // branches below, including the reportUnsent call when no pttp exists.
                fragment.refreshHelper = new ContactDeleteCallback(fragment, fragment, progress);

                PttpLib session = PttpLib.Companion.getInstance(fragment.getAppContext());
                pttp pttp = session.getPttp();
                if (pttp != null) {
                    pttp.runOnExecutor(new ContactRemoveTask(pttp, user), null);
                } else {
                    fragment.refreshHelper.reportUnsent();
                }
                break;
            }
        }
    }

    @Override
    public void onMaterialListItemSelected(final MaterialDialog materialDialog, final int i,
                  final MaterialSimpleListItem materialSimpleListItem) {
        final MessagesFragment.MessageAdapter adapter
                = (MessagesFragment.MessageAdapter) fragment;
        final PttpMessage msg = (PttpMessage) param;

        // Only item id 0 leads to the confirmation dialog; whatever the id, the list is dismissed
        // at the end.
        if ((int) materialSimpleListItem.getId() == 0) {
            FragmentActivity activity = adapter.fragment.getActivity();
            if (activity != null) {
                MaterialDialog.Builder builder = new MaterialDialog.Builder(activity);

                // The contact type picks the text: 2 names the group, 1 names the user, and 3 puts
                // the web admin label into the group text. Any other type leaves the dialog
                // without content.
                if (msg.getContactType() == 2) {
                    builder.content(String.format(
                            adapter.fragment.getString(R.string.Messages_DeleteConfirmationGroup),
                            msg.getGroup().getName()));

                } else if (msg.getContactType() == 1) {
                    builder.content(String.format(
                            adapter.fragment.getString(R.string.Messages_DeleteConfirmationContact),
                            msg.getUser().getName()));

                } else if (msg.getContactType() == 3) {
                    builder.content(String.format(
                            adapter.fragment.getString(R.string.Messages_DeleteConfirmationGroup),
                            adapter.fragment.getString(R.string.Messages_WebAdmin)));
                }

                builder.positiveText(android.R.string.ok);
                MaterialDialog.Builder cancel = builder.negativeText(android.R.string.cancel);
                cancel.onPositive(new DialogButtonCallback(adapter, msg, 0));
                cancel.show();
            }
        }
        materialDialog.dismiss();
    }

    public DialogActionListener(Object fragment, Object param, int n) {
        this.n = n;
        this.fragment = fragment;
        this.param = param;
    }
}
