/*
 * Adds bob as a contact, sends a call-back request from the Callback item of his long-press menu,
 * and checks that bob receives one whose sender is alice's full SIP URI on the test domain.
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

/** A call-back request from a contact's menu reaches the user. */
@RunWith(RobolectricTestRunner.class)
public class CallbackRequestTest {
    @Test
    public void aCallbackRequestReachesTheUser() throws Exception {
        Session s = signIn();
        Session.Other bob = other("bob");
        addContact(s, "Bob", "bob");
        ContactsFragment contacts = (ContactsFragment) tab(s, R.string.MainCall_Contacts);
        longPress(contacts.contactListView, "Bob", R.string.LabelCallback);
        // The sender is read only after at least one request has arrived. get(0) takes the first
        // one, so a repeated request would not change the result.
        Session.waitUntil(() -> !received(bob, PttpCallbackRequest.class).isEmpty());
        assertEquals("sip:alice@" + DOMAIN, received(bob, PttpCallbackRequest.class).get(0).getSender().getUri());
        s.end();
    }
}
