/*
 * Drives the contact editor from the contacts tab's options menu. A user name with a space first
 * brings the invalid-URI toast and stores no contact. Then "bob" stores the name Bob under sip:bob
 * on the test domain. Editing that contact to "Bobby" with the same user name brings the
 * contact-exists dialog. Confirming it renames the stored contact and its list row.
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

/** A new contact is added (an invalid user name is refused first), an existing one updated after confirmation. */
@RunWith(RobolectricTestRunner.class)
public class ContactEditTest {
    @Test
    public void aNewContactIsAddedAndAnExistingOneUpdated() throws Exception {
        Session s = signIn();
        tab(s, R.string.MainCall_Contacts);
        menu(s, R.id.option_addcontact);
        saveContact(s, "Bob", "bob smith");
        // The toast is read at once after saving, and no contact may exist for the refused name.
        assertEquals(s.app.getString(R.string.Contact_UriInvalid), ShadowToast.getTextOfLatestToast());
        assertFalse(s.lib().hasContact("sip:bob@" + DOMAIN));

        saveContact(s, "Bob", "bob");
        // The stored name is read only after the saved toast appears, so the lookup below sees the
        // finished add.
        Session.waitUntil(() -> s.app.getString(R.string.Contact_ContactSaved).equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("Bob", s.lib().findUser("sip:bob@" + DOMAIN).getName());

        ContactsFragment contacts = (ContactsFragment) tab(s, R.string.MainCall_Contacts);
        longPress(contacts.contactListView, "Bob", R.string.LabelEdit);
        saveContact(s, "Bobby", "bob");
        MaterialDialog exists = (MaterialDialog) ShadowDialog.getLatestDialog();
        assertEquals(s.app.getString(R.string.Contact_ContactExists, "Bobby"), exists.getContentView().getText().toString());
        // The positive button confirms the overwrite. The rename is awaited in the stored contact
        // before the list row named Bobby is checked.
        exists.getActionButton(DialogAction.POSITIVE).performClick();
        Session.waitUntil(() -> "Bobby".equals(s.lib().findUser("sip:bob@" + DOMAIN).getName()));
        assertNotNull(row(contacts.contactListView, "Bobby"));
        s.end();
    }
}
