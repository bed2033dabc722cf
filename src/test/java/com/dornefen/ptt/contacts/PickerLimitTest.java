/*
 * Sets the talk-to-many picker's limit through the "max_adhoc_group_size" shared preference and
 * checks three rounds. At a limit of 1, a second tick is refused with the warning snackbar until
 * the first is unticked, and Call rings only the ticked user. At a limit of 2, a row unticked
 * during a search frees exactly one place. Select all at 2 ticks only the first two rows, and Call
 * rings those two only.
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

/** The picker's limit refuses one more check with its message, and an unchecked row frees a place, also while searching. */
@RunWith(RobolectricTestRunner.class)
public class PickerLimitTest {
    @Test
    public void theLimitRefusesOneMoreUntilAnotherIsUnchecked() throws Exception {
        Session s = signIn();
        Session.Other bob = other("bob"), carol = other("carol");
        Session.Other dave = other("dave");
        addContact(s, "Bob", "bob");
        addContact(s, "Carol", "carol");
        addContact(s, "Dave", "dave");
        // commit() writes the preference synchronously, so the limit of 1 is stored before the
        // picker is opened.
        s.app.getSharedPreferences("DornefenPTT", 0).edit().putInt("max_adhoc_group_size", 1).commit();
        ContactPickerFragment picker = openPicker(s);

        row(picker.listView, "Bob").performClick();
        // Trace at limit 1: Bob takes the only place, so Carol's tap is refused. The snackbar text
        // carries the limit 1, and Carol stays unticked.
        row(picker.listView, "Carol").performClick();
        frames();
        assertEquals(s.app.getString(R.string.contact_picker_selection_count_limit_warning, 1), snackbar(s));
        assertFalse(ticked(picker, "Carol"));

        // Unticking Bob frees the place, so Carol's next tap ticks her. Call then rings Carol and
        // not Bob.
        row(picker.listView, "Bob").performClick();
        row(picker.listView, "Carol").performClick();
        frames();
        assertTrue(ticked(picker, "Carol"));
        picker.actionButton.performClick();
        Session.waitUntil(() -> carol.saw(PttpCallIncomingEvent.class));
        assertFalse(bob.saw(PttpCallIncomingEvent.class));

        // With a limit of 2, a row unchecked while a search shows it still frees one place only.
        s.app.getSharedPreferences("DornefenPTT", 0).edit().putInt("max_adhoc_group_size", 2).commit();
        // Trace at limit 2: Bob and Carol fill both places, and searching "car" leaves Carol's row
        // alone. Unticking her leaves Bob ticked. Clearing the search shows all three rows again,
        // and re-ticking Carol fills both places. Dave's tap is then refused, and Call rings Bob
        // but not Dave.
        ContactPickerFragment second = openPicker(s);
        row(second.listView, "Bob").performClick();
        row(second.listView, "Carol").performClick();
        second.searchView.setQuery("car", false);
        // Waiting for the row count of 1, and later 3, makes sure the filtered rows are in place
        // before a row is tapped.
        Session.waitUntil(() -> second.listView.getCount() == 1);
        frames();
        row(second.listView, "Carol").performClick();
        second.searchView.setQuery("", false);
        Session.waitUntil(() -> second.listView.getCount() == 3);
        frames();
        row(second.listView, "Carol").performClick();
        row(second.listView, "Dave").performClick();
        frames();
        assertFalse(ticked(second, "Dave"));
        second.actionButton.performClick();
        Session.waitUntil(() -> bob.saw(PttpCallIncomingEvent.class));
        assertFalse(dave.saw(PttpCallIncomingEvent.class));

        // Select all at a limit of 2 ticks the first two rows, and Call rings just those.
        bob.events.clear();
        // Clearing the recorded events means the final wait sees only this round's calls. Dave
        // needs no clearing, since no call may ever reach him.
        carol.events.clear();
        ContactPickerFragment third = openPicker(s);
        row(third.listView, "Dave");
        menu(s, R.id.option_select_all);
        // Select all at the limit of 2 ticks Bob and Carol, the first two rows, and leaves Dave
        // unticked.
        assertTrue(ticked(third, "Bob"));
        assertTrue(ticked(third, "Carol"));
        assertFalse(ticked(third, "Dave"));
        third.actionButton.performClick();
        Session.waitUntil(() -> bob.saw(PttpCallIncomingEvent.class) && carol.saw(PttpCallIncomingEvent.class));
        frames();
        assertFalse(dave.saw(PttpCallIncomingEvent.class));
        s.end();
    }

    /** Opens the talk-to-many picker from the contacts tab. */
    private static ContactPickerFragment openPicker(Session s) throws Exception {
        tab(s, R.string.MainCall_Contacts);
        menu(s, R.id.option_talktomany);
        // The current fragment is cast to the picker, so a different screen after the menu item
        // fails the test here.
        return (ContactPickerFragment) s.activity.mCurrentFragment;
    }

    /** Whether the contact's row shows its box ticked. */
    private static boolean ticked(ContactPickerFragment picker, String name) throws InterruptedException {
        // Each picker row is expected to hold a CheckBox with the id checkbox; its checked state
        // is what the row shows.
        return ((android.widget.CheckBox) row(picker.listView, name).findViewById(R.id.checkbox)).isChecked();
    }
}
