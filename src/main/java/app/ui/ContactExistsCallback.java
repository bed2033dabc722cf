/*
 * Dialog button callback that hands a confirmed overwrite back to its contact fragment by calling
 * saveContact2, so the save goes on only after the user agrees.
 */
package app.ui;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;

public class ContactExistsCallback implements MaterialDialog.SingleButtonCallback {

    public final ContactFragment contactFragment;

    public ContactExistsCallback(final ContactFragment aContactFragment) {
        super();
        contactFragment = aContactFragment;
    }

    @Override
    public void onClick(final MaterialDialog aDialog, final DialogAction aDialogAction) {
        contactFragment.saveContact2();
    }

}
