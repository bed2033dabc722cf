/*
 * Deletes contact Bob through the Delete item of his long-press menu and the confirmation dialog's
 * positive button. It then waits until the stored contact is gone and checks that the list no
 * longer shows his row.
 */
package com.dornefen.ptt.contacts;

import static com.dornefen.ptt.contacts.Provider.*;
import static org.junit.Assert.*;

import android.view.View;

import app.ui.*;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.dornefen.ptt.*;
import com.tigoptt.ptt.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** A contact is deleted after confirmation. */
@RunWith(RobolectricTestRunner.class)
public class DeleteContactTest {
    @Test
    public void aContactIsDeletedAfterConfirmation() throws Exception {
        Session s = signIn();
        addContact(s, "Bob", "bob");
        ContactsFragment contacts = (ContactsFragment) tab(s, R.string.MainCall_Contacts);
        longPress(contacts.contactListView, "Bob", R.string.LabelDelete);
        ((MaterialDialog) ShadowDialog.getLatestDialog()).getActionButton(DialogAction.POSITIVE).performClick();
        // The latest dialog is the confirmation opened by the Delete item. The list is checked
        // only after the stored contact is gone and frames have run.
        Session.waitUntil(() -> s.lib().findUser("sip:bob@" + DOMAIN) == null);
        frames();
        assertNull(row(contacts.contactListView, "Bob"));
        s.end();
    }
}
