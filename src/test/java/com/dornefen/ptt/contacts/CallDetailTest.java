/*
 * Signs in as alice, calls bob from the contacts tab, has bob's side answer the incoming call, and
 * then opens the participants screen from the calls tab's long-press menu. The screen must list
 * Bob among the members. The duration is read right after both ends reach the established state,
 * so the expected text is zero hours and zero minutes, "0h 0m".
 */
package com.dornefen.ptt.contacts;

import static com.dornefen.ptt.contacts.Provider.*;
import static org.junit.Assert.*;

import android.view.View;
import android.widget.TextView;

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

/** A call's participants and duration, from the long-press menu of its row. */
@RunWith(RobolectricTestRunner.class)
public class CallDetailTest {
    @Test
    public void theParticipantsOfACallAreListed() throws Exception {
        Session s = signIn();
        Session.Other bob = other("bob");
        bob.settings().setString(5, "Bob");
        addContact(s, "Bob", "bob");
        ContactsFragment contacts = (ContactsFragment) tab(s, R.string.MainCall_Contacts);
        row(contacts.contactListView, "Bob").findViewById(R.id.call_button).performClick();
        Session.waitUntil(() -> bob.saw(PttpCallIncomingEvent.class));
        // Answers, on bob's side, each incoming call bob has recorded, through the native call
        // binding. Both ends must reach the established state that is awaited next.
        for (PttpEvent e : bob.events) {
            if (e instanceof PttpCallIncomingEvent) {
                PttpCall call = e.getCall();
                PttpModuleJNI.PttpCall_answer(call.nativePtr, call, 0);
            }
        }
        Session.waitUntil(() -> bob.saw(PttpCallEstablishedEvent.class));

        CallListFragment calls = (CallListFragment) tab(s, R.string.MainCall_Calls);
        // The long-press menu item on the row showing Bob opens the participants screen. The
        // current fragment is then cast to the detail screen, so any other screen fails the test
        // here.
        longPress(calls.callList, "Bob", R.string.Calls_ShowParticipants);
        CallDetailFragment detail = (CallDetailFragment) s.activity.mCurrentFragment;
        assertNotNull(row(detail.membersList, "Bob"));
        TextView duration = detail.getView().findViewById(R.id.duration);
        assertEquals(s.app.getString(R.string.CallDetail_CallDuration, "0h 0m"), duration.getText().toString());
        s.end();
    }
}
