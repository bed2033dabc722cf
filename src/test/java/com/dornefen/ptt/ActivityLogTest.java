/*
 * Runs one call end to end. alice signs in, bob's separate client calls her and hangs up, and the
 * test waits until the call log holds one row. It then opens the log from the drawer, checks that
 * the row names bob, and deletes the row through the dialog's negative button. Session and Chats
 * supply the clients and list helpers, and waitUntil polls because the calls and the log write
 * finish on other threads.
 */
package com.dornefen.ptt;

import static com.dornefen.ptt.Session.settle;
import static com.dornefen.ptt.Session.waitUntil;
import static org.junit.Assert.assertEquals;

import android.database.DatabaseUtils;
import android.widget.ListView;

import app.click.LogDatabaseHelper;
import app.ui.LogListFragment;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.tigoptt.ptt.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** The activity log. */
@RunWith(RobolectricTestRunner.class)
public class ActivityLogTest {

    @Test
    public void aCallFromBobIsLoggedAndItsRowDeleted() throws Exception {
        Session s = new Session();
        s.loginScreen();
        Chats.silentRinger(s.app);
        s.signIn("alice", "secret");
        Session.Other bob = new Session.Other("bob");
        Chats.call(bob.core, "sip:alice");
        // Waiting until alice's side lists the call puts the hang-up after the call has been set
        // up.
        waitUntil(() -> s.lib().getCalls().size() == 1);
        Chats.hangUp(bob.core);
        waitUntil(() -> s.lib().getCalls().isEmpty());
        // The call's row is written on the stand-in's event thread, after the call list empties.
        LogDatabaseHelper callLog = s.lib().getCallTracker();
        waitUntil(() -> {
            // Counting is done while holding the helper's monitor, so the poll reads the table
            // under that same lock.
            synchronized (callLog) {
                return DatabaseUtils.queryNumEntries(callLog.getReadableDatabase(), "ptt_log") == 1;
            }
        });

        // Drawer entry 0 opens the log; the cast below fails if another fragment is shown.
        s.activity.mDrawerController.drawerHolder.setSelection(0, true);
        settle();
        LogListFragment log = (LogListFragment) s.activity.mCurrentFragment;
        ListView rows = log.logList;
        // One call gives exactly one log row, with the peer's user name as its label.
        assertEquals(1, rows.getAdapter().getCount());
        assertEquals("bob", Chats.text(Chats.row(rows, 0), R.id.name));

        // A tap opens a MaterialDialog for the entry; its negative button is the delete action.
        rows.performItemClick(Chats.row(rows, 0), 0, 0);
        settle();
        ((MaterialDialog) ShadowDialog.getLatestDialog()).getActionButton(DialogAction.NEGATIVE).performClick();
        settle();
        // The adapter reflects the deletion at once, without reopening the log.
        assertEquals(0, rows.getAdapter().getCount());
        s.end();
    }
}
