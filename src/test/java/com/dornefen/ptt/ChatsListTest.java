/*
 * Drives the chats list with two clients: alice, signed in with messaging on, and bob. bob's texts
 * create conversations, and the test checks titles and unread counts, opening and answering a
 * conversation, search filtering while new chats arrive, row recycling, and the long-press delete
 * menu with its confirmation. Messages arrive asynchronously, so counts are awaited with
 * waitUntil, and settle() runs between UI steps.
 */
package com.dornefen.ptt;

import static com.dornefen.ptt.Session.settle;
import static com.dornefen.ptt.Session.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.ListView;

import app.ui.MessagesFragment;
import app.ui.MessagesViewerFragment;

import com.afollestad.materialdialogs.MaterialDialog;
import com.tigoptt.ptt.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** The chats list. */
@RunWith(RobolectricTestRunner.class)
public class ChatsListTest {

    @Test
    public void eachConversationIsTitledByItsPeerOrGroupAndOpensOnATap() throws Exception {
        Session s = new Session();
        Session.Other bob = Chats.signInWithBob(s);
        // Crew goes into both clients' contact books so bob can later send a group text that
        // alice's list titles by group name.
        Chats.addGroup("sip:crew", "Crew", bob.core, s.lib().getPttp());
        MessagesFragment chats = (MessagesFragment) Chats.openTab(s.activity, R.string.MainCall_Messages);
        ListView list = chats.messageList;

        Chats.sendText(bob.core, "sip:alice", "hello alice");
        waitUntil(() -> list.getAdapter().getCount() == 1);
        View row = Chats.row(list, 0);
        // Before alice has bob in her book, the row is titled with bob's bare user name and shows
        // 1 unread message.
        assertEquals("bob", Chats.text(row, R.id.title));
        assertEquals("1", Chats.text(row, R.id.text_unread_messages));

        // A tap opens the conversation and marks it read; alice's answer reaches bob.
        row.performClick();
        settle();
        MessagesViewerFragment viewer = (MessagesViewerFragment) s.activity.mCurrentFragment;
        // Adding bob as a contact named "Bob" is what later changes the row title from "bob" to
        // "Bob".
        PttpUser inBook = new PttpUser("sip:bob", "Bob"); // alice keeps bob in her book from now on
        PttpModuleJNI.PttpContact_add(inBook.cPtr, inBook, Chats.client(s.lib().getPttp()));
        viewer.sendText.setText("hi bob");
        viewer.sendButton.performClick();
        // alice's send is confirmed by waiting until bob's client has seen a received-message
        // event.
        waitUntil(() -> bob.saw(PttpMessageReceivedEvent.class));
        // Back returns to the chats list; rows are rebuilt through Chats.row, so the new title and
        // read state show.
        s.activity.onBackPressed();
        settle();
        row = Chats.row(list, 0);
        assertEquals("Bob", Chats.text(row, R.id.title));
        assertEquals(View.GONE, row.findViewById(R.id.text_unread_messages).getVisibility());

        // A search in progress also shows a matching conversation that starts while it is open.
        chats.searchView.setQuery("crew", false);
        settle();
        assertEquals(0, list.getAdapter().getCount());
        Chats.sendGroupText(bob.core, "sip:crew", "crew, listen");
        waitUntil(() -> list.getAdapter().getCount() == 1);
        chats.searchView.setQuery("", false);
        // Clearing the query brings back both conversations: 2 rows.
        waitUntil(() -> list.getAdapter().getCount() == 2);
        // The newest conversation, Crew, is at position 0, with bob's at position 1.
        View crewRow = Chats.row(list, 0);
        assertEquals("Crew", Chats.text(crewRow, R.id.title));
        // Crew's row, recycled for Bob's read conversation, shows no unread count.
        assertEquals(View.VISIBLE, crewRow.findViewById(R.id.text_unread_messages).getVisibility());
        // Passing Crew's row as convertView for position 1 checks that the adapter hides the
        // unread count again when it reuses a view.
        assertEquals(View.GONE, list.getAdapter().getView(1, crewRow, list).findViewById(R.id.text_unread_messages).getVisibility());

        // A long press offers to delete a conversation, titled with its group or peer; Delete asks first.
        Chats.row(list, 0).performLongClick();
        assertEquals("Crew", ((MaterialDialog) ShadowDialog.getLatestDialog()).getTitleView().getText().toString());
        // The second long press opens a new menu, titled with the contact name "Bob" rather than
        // the bare user name.
        Chats.row(list, 1).performLongClick();
        MaterialDialog menu = (MaterialDialog) ShadowDialog.getLatestDialog();
        assertEquals("Bob", menu.getTitleView().getText().toString());
        settle();
        // The first menu entry is Delete; tapping it opens a confirmation dialog instead of
        // deleting at once.
        menu.getRecyclerView().getChildAt(0).performClick();
        settle();
        // The confirmation text is the string resource filled with the contact name, so "Bob"
        // appears in it.
        assertEquals(s.app.getString(R.string.Messages_DeleteConfirmationContact, "Bob"),
                ((MaterialDialog) ShadowDialog.getLatestDialog()).getContentView().getText().toString());
        s.end();
    }
}
