/*
 * Checks the main tabs after sign-in. Positions 0, 1 and 2 must carry the Calls, Contacts and
 * Messages titles, and opening each title through tab must give the matching fragment type.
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

/** The main tabs that the provider's settings switch on. */
@RunWith(RobolectricTestRunner.class)
public class MainTabsTest {
    @Test
    public void theMainTabsShowCallsContactsAndChats() throws Exception {
        Session s = signIn();
        MainTabsFragment tabs = tabs(s);
        assertEquals(s.app.getString(R.string.MainCall_Calls), tabs.tabLayout.getTabAt(0).getText().toString());
        assertEquals(s.app.getString(R.string.MainCall_Contacts), tabs.tabLayout.getTabAt(1).getText().toString());
        assertEquals(s.app.getString(R.string.MainCall_Messages), tabs.tabLayout.getTabAt(2).getText().toString());
        // The tabs are opened in the order Contacts, Messages, Calls rather than by position, so
        // each lookup switches away from the tab shown before it.
        assertTrue(tab(s, R.string.MainCall_Contacts) instanceof ContactsFragment);
        assertTrue(tab(s, R.string.MainCall_Messages) instanceof MessagesFragment);
        assertTrue(tab(s, R.string.MainCall_Calls) instanceof CallListFragment);
        s.end();
    }
}
