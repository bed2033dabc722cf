/*
 * Adds bob as contact "Bob" and checks that the contacts tab shows his row and that its call
 * button makes an incoming call reach bob.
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

/** The contacts list shows a contact and its call button calls the user. */
@RunWith(RobolectricTestRunner.class)
public class ContactsTest {
    @Test
    public void theCallButtonOfAContactRowCallsTheUser() throws Exception {
        Session s = signIn();
        Session.Other bob = other("bob");
        addContact(s, "Bob", "bob");
        ContactsFragment contacts = (ContactsFragment) tab(s, R.string.MainCall_Contacts);
        View row = row(contacts.contactListView, "Bob");
        // Asserting the row first separates a missing row from a call that never arrives.
        assertNotNull(row);
        row.findViewById(R.id.call_button).performClick();
        Session.waitUntil(() -> bob.saw(PttpCallIncomingEvent.class));
        s.end();
    }
}
