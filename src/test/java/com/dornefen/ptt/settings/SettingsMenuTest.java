/*
 * Signs in under a licence, opens Settings from the drawer and walks its menu rows in order. For
 * each row it checks the title, checks that the description is visible, and checks that a click
 * opens the matching screen. Three parallel arrays pair each row id with its title and its
 * fragment class by index, so they must keep the same length and order.
 */
package com.dornefen.ptt.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;

import app.ui.AppearanceSettingsFragment;
import app.ui.AudioSettingsFragment;
import app.ui.BehaviourSettingsFragment;
import app.ui.BluetoothSettingsFragment;
import app.ui.CallSettingsFragment;
import app.ui.PresenceSettingsFragment;
import app.ui.SettingsDevicesFragment;
import app.ui.SettingsFragment;

import com.dornefen.ptt.Session;
import com.tigoptt.ptt.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Drawer → Settings shows a titled row per settings screen, and each row opens its screen. */
@RunWith(RobolectricTestRunner.class)
public class SettingsMenuTest {
    private final Session s = new Session();

    @After
    public void end() {
        s.end();
    }

    @Test
    public void eachRowShowsItsTitleAndOpensItsScreen() throws Exception {
        Screens.licensed();
        s.signIn("alice", "secret");
        Screens.drawer(s, 2);
        assertTrue(s.activity.mCurrentFragment instanceof SettingsFragment);
        // The menu's view is captured once, and rows are looked up in it rather than in the
        // current fragment, because each click below replaces the current fragment.
        View menu = s.activity.mCurrentFragment.getView();
        int[] rows = {R.id.behaviourButton, R.id.callsButton, R.id.audioButton, R.id.deviceButton,
                R.id.locationButton, R.id.accessoriesButton, R.id.appearanceButton};
        String[] titles = {"Behaviour", "Calls", "Audio", "Devices", "Location", "Accessories", "Appearance"};
        Class<?>[] screens = {BehaviourSettingsFragment.class, CallSettingsFragment.class, AudioSettingsFragment.class,
                SettingsDevicesFragment.class, PresenceSettingsFragment.class, BluetoothSettingsFragment.class,
                AppearanceSettingsFragment.class};
        // The bound comes from rows, so a titles or screens array shorter than rows throws an
        // index error inside the loop.
        for (int i = 0; i < rows.length; i++) {
            View row = menu.findViewById(rows[i]);
            assertEquals(titles[i], Screens.title(row));
            assertEquals(View.VISIBLE, row.findViewById(R.id.description).getVisibility());
            row.performClick();
            // Lets the fragment change started by the click finish before the class of the current
            // fragment is compared.
            Session.settle();
            assertEquals(screens[i], s.activity.mCurrentFragment.getClass());
        }
    }
}
