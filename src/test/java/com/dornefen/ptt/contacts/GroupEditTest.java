/*
 * Creates a group from the new-group picker with contact Bob ticked and saves it as Team. It reads
 * the saved group back through the app's group-list callable and expects the name Team and two
 * members. It then edits that group from the contacts tab to "Team B". The test waits until the
 * stored group, looked up by the URI the saved one carries, has the new name.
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

/** A new group from the picker gets its URI from the server and can then be edited. */
@RunWith(RobolectricTestRunner.class)
public class GroupEditTest {
    @Test
    public void aNewGroupIsCreatedAndThenEdited() throws Exception {
        Session s = signIn();
        // The returned user handle is not kept; bob only has to exist for the contact added next.
        other("bob");
        addContact(s, "Bob", "bob");
        tab(s, R.string.MainCall_Contacts);
        menu(s, R.id.option_newgroup);
        ContactPickerFragment picker = (ContactPickerFragment) s.activity.mCurrentFragment;
        row(picker.listView, "Bob").performClick();
        picker.floatingButton.performClick();
        frames();

        GroupEditFragment group = (GroupEditFragment) s.activity.mCurrentFragment;
        // A new group's editor hides the members button; the editor of the saved group further
        // down must show it.
        assertEquals(View.GONE, group.getView().findViewById(R.id.groupMembersButton).getVisibility());
        group.nameEdit.setText("Team");
        group.getView().findViewById(R.id.saveGroupButton).performClick();
        Session.waitUntil(() -> s.app.getString(R.string.Group_GroupSaved).equals(snackbar(s)));
        pttp core = s.lib().getPttp();
        // get(0) takes the first group the callable returns; this test adds no other group, so it
        // is the one just saved.
        PttpGroup saved = ((java.util.List<PttpGroup>) core.runOnExecutor(new app.click.GroupListCallable(core), null)).get(0);
        assertEquals("Team", saved.getName());
        assertTrue(saved.getMembers().size() == 2);

        ContactsFragment contacts = (ContactsFragment) tab(s, R.string.MainCall_Contacts);
        longPress(contacts.contactListView, "Team", R.string.LabelEdit);
        GroupEditFragment edit = (GroupEditFragment) s.activity.mCurrentFragment;
        assertEquals(View.VISIBLE, edit.getView().findViewById(R.id.groupMembersButton).getVisibility());
        edit.nameEdit.setText("Team B");
        edit.getView().findViewById(R.id.saveGroupButton).performClick();
        // The saved group's URI is used for the lookup because the group got it on saving, not
        // from the test.
        Session.waitUntil(() -> "Team B".equals(s.lib().findGroup(saved.getUri()).getName()));
        s.end();
    }
}
