/*
 * Checks that sharing a group sends its advert to the contact picked for it. Alice signs in
 * through Provider and adds bob as a contact, then a group is added straight through the core. The
 * long-press Share action opens a picker, and its action button sends the advert, which bob's
 * session then records among its events.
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

/** A group is shared with a picked user, who receives its advert. */
@RunWith(RobolectricTestRunner.class)
public class ShareGroupTest {
    @Test
    public void aSharedGroupReachesThePickedUser() throws Exception {
        Session s = signIn();
        Session.Other bob = other("bob");
        addContact(s, "Bob", "bob");
        pttp core = s.lib().getPttp();
        // The group goes in through the core's executor instead of the contact form, so only the
        // share path runs through the screens.
        core.runOnExecutor(new ContactAddTask(core, new PttpGroup(PttpModuleJNI.new_PttpGroup__SWIG_1("sip:team@" + DOMAIN, "Team"), true)), null);
        ContactsFragment contacts = (ContactsFragment) tab(s, R.string.MainCall_Contacts);
        longPress(contacts.contactListView, "Team", R.string.LabelShare);
        ContactPickerFragment picker = (ContactPickerFragment) s.activity.mCurrentFragment;
        row(picker.listView, "Bob").performClick();
        picker.actionButton.performClick();
        // The advert arrives asynchronously, so it is polled for before being read; get(0) then
        // takes the first one bob received.
        Session.waitUntil(() -> !received(bob, PttpGroupAdvert.class).isEmpty());
        PttpGroupAdvert advert = (PttpGroupAdvert) received(bob, PttpGroupAdvert.class).get(0);
        assertEquals("Team", advert.getAdvertised().getName());
        assertEquals("sip:alice@" + DOMAIN, advert.getSender().getUri());
        s.end();
    }
}
