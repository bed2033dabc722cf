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

/** The drawer's presence items change the user's own icon and what other users see; its items open their screens. */
@RunWith(RobolectricTestRunner.class)
public class DrawerTest {
    @Test
    public void doNotDisturbReachesOtherUsers() throws Exception {
        Session s = signIn();
        Session.Other bob = other("bob");
        PttpUser alice = new PttpUser("sip:alice@" + DOMAIN, "Alice");
        PttpModuleJNI.PttpContact_add(PttpContact.getCPtr(alice), alice, pttp.getRef(bob.core));
        Session.waitUntil(() -> bob.saw(PttpContactsChangedEvent.class));

        DrawerHeaderUpdater drawer = s.activity.mDrawerController;
        open(drawer);
        androidx.recyclerview.widget.RecyclerView items = drawer.drawerHolder.getRecyclerView();
        row(items, s.app.getString(R.string.Menu_Status)).performClick();
        row(items, s.app.getString(R.string.Presence_DnD)).performClick();
        frames();
        assertEquals(2, s.lib().getPresenceStatus());
        Session.waitUntil(() -> bob.saw(PttpPocUpdatePresenceEvent.class));
        PttpUser seen = new PttpUser(PttpModuleJNI.pttp_find_contact(pttp.getRef(bob.core), "sip:alice@" + DOMAIN), true);
        assertEquals(2, seen.getPresenceState().getValue());

        open(drawer);
        row(items, s.app.getString(R.string.Menu_Settings)).performClick();
        frames();
        assertTrue(s.activity.mCurrentFragment instanceof SettingsFragment);
        s.end();
    }

    /**
     * Opens the drawer as a swipe does. Robolectric does not run the drawer's slide to its end, so the
     * closing that a tap started is finished first and the opening is not animated.
     */
    private static void open(DrawerHeaderUpdater drawer) throws InterruptedException {
        drawer.drawerHolder.getDrawerLayout().closeDrawer(androidx.core.view.GravityCompat.START, false);
        drawer.drawerHolder.getDrawerLayout().openDrawer(androidx.core.view.GravityCompat.START, false);
        frames();
        assertTrue(drawer.isDrawerOpen());
    }
}
