/*
 * Places a call from alice's contacts tab to bob, then ends it with the end button on its row in
 * the calls tab. Bob must see the call end and the row must disappear. After the activity is
 * paused, stopped and destroyed, the list's adapter must no longer be registered on the default
 * EventBus.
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

import org.greenrobot.eventbus.EventBus;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The calls list shows a call and its end button ends it at the other user too. */
@RunWith(RobolectricTestRunner.class)
public class CallListTest {
    @Test
    public void theEndButtonOfACallRowEndsTheCall() throws Exception {
        Session s = signIn();
        Session.Other bob = other("bob");
        addContact(s, "Bob", "bob");
        ContactsFragment contacts = (ContactsFragment) tab(s, R.string.MainCall_Contacts);
        row(contacts.contactListView, "Bob").findViewById(R.id.call_button).performClick();
        // Waiting for bob's incoming-call event before switching tabs means the call already
        // exists, so its row can be found in the calls list.
        Session.waitUntil(() -> bob.saw(PttpCallIncomingEvent.class));

        CallListFragment calls = (CallListFragment) tab(s, R.string.MainCall_Calls);
        View row = row(calls.callList, "Bob");
        assertNotNull(row);
        row.findViewById(R.id.endcall_button).performClick();
        Session.waitUntil(() -> bob.saw(PttpCallEndedEvent.class));
        // The row is looked up again only after bob's ended event and a run of frames, so the list
        // has had its chance to redraw without the call.
        frames();
        assertNull(row(calls.callList, "Bob"));
        // Once the screen is gone, the event bus no longer holds the list's adapter.
        s.screen.pause().stop().destroy();
        assertFalse(EventBus.getDefault().isRegistered(calls.adapter));
        s.end();
    }
}
