/*
 * Reports the outcome of a group save back to GroupEditFragment. Both paths dismiss the fragment's
 * progress dialog, show a snackbar and set the fragment's saveCallback to null, so onResume and
 * onPause stop registering it.
 */
package app.ui;

import app.attachment.FileLogger;
import app.click.ContactsActionHandler;
import com.dornefen.ptt.PTTActivity;
import com.tigoptt.ptt.R;

/**
 * Handles the result of saving a group from the GroupEditFragment.
 */
public class GroupSaveCallback extends ContactsActionHandler {
        public final GroupEditFragment fragment;

        public GroupSaveCallback(GroupEditFragment groupEditFragment, PTTFragment contentFragment) {
                super(contentFragment);
                fragment = groupEditFragment;
        }

        @Override
        public void onContactsUpdated() {
                fragment.progressDialog.dismiss();
                fragment.showSnackBarResource(R.string.Group_GroupSaved);
                // Nothing is navigated when the fragment has no activity attached.
                PTTActivity pTTActivity = fragment.getPttActivity();
                if (pTTActivity != null) {
                        if (!fragment.isExistingGroup()) {
                                pTTActivity.resetFragmentStack();
                        }
                        pTTActivity.resetFragmentStack();
                }
                fragment.saveCallback = null;
        }

        @Override
        public void onContactsError(int error) {
                FileLogger.debug("GroupFragment", this + " onContactsError");
                fragment.progressDialog.dismiss();
                int saveErrorResId;
                // Error 2 shows the group-exists message; every other code shows the
                // Groups_DeleteFailed text.
                if (error == 2) {
                        saveErrorResId = R.string.Messages_ErrorGroupExists;
                } else {
                        saveErrorResId = R.string.Groups_DeleteFailed;
                }
                String string = fragment.getString(saveErrorResId);
                fragment.showSnackBar(string);
                fragment.saveCallback = null;
        }
}
