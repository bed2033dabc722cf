/*
 * Adds the group "Team" by running the app's contact-add task on the core's executor rather than
 * through the screens. It then deletes the group through the long-press Delete item and the
 * confirmation dialog. The test waits until the group lookup returns null and checks that the list
 * row is gone.
 */
package com.dornefen.ptt.contacts;

import static com.dornefen.ptt.contacts.Provider.*;
import static org.junit.Assert.*;

import android.view.View;

import app.click.ContactAddTask;
import app.ui.*;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.dornefen.ptt.*;
import com.tigoptt.ptt.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** A group is deleted after confirmation. */
@RunWith(RobolectricTestRunner.class)
public class DeleteGroupTest {
    @Test
    public void aGroupIsDeletedAfterConfirmation() throws Exception {
        Session s = signIn();
        pttp core = s.lib().getPttp();
        // The group is built with the native constructor from a URI on the test domain and the
        // name Team. The executor runs the add before the contacts tab is opened.
        core.runOnExecutor(new ContactAddTask(core, new PttpGroup(PttpModuleJNI.new_PttpGroup__SWIG_1("sip:team@" + DOMAIN, "Team"), true)), null);
        ContactsFragment contacts = (ContactsFragment) tab(s, R.string.MainCall_Contacts);
        longPress(contacts.contactListView, "Team", R.string.LabelDelete);
        ((MaterialDialog) ShadowDialog.getLatestDialog()).getActionButton(DialogAction.POSITIVE).performClick();
        // The list is checked only after the stored group is gone and frames have run, so a row
        // still on screen means the list did not follow the deletion.
        Session.waitUntil(() -> s.lib().findGroup("sip:team@" + DOMAIN) == null);
        frames();
        assertNull(row(contacts.contactListView, "Team"));
        s.end();
    }
}
