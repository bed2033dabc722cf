/*
 * Checks that a GPS fix does not reach bob's contact entry for alice while sharing is off. It then
 * drives the drawer to Settings, the location button and the presence settings checkbox, leaves
 * with Back, and checks that the next fix is published. bob is a second session whose contact list
 * gets alice added directly through the native module, so latitudeSeenBy can read her presence.
 */
package com.dornefen.ptt;

import static com.dornefen.ptt.LocationTest.fix;
import static com.dornefen.ptt.LocationTest.latitudeSeenBy;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.location.LocationManager;

import app.ui.PresenceSettingsFragment;
import app.ui.SettingsFragment;

import com.tigoptt.ptt.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

/** Location sharing switched on in Location settings starts publishing the fixes. */
@RunWith(RobolectricTestRunner.class)
public class LocationSettingsTest {
    private final Session session = new Session();

    @After
    public void end() {
        session.end();
    }

    @Test
    public void sharingSwitchedOnInLocationSettingsPublishesFixes() throws Exception {
        LocationManager locations = session.app.getSystemService(LocationManager.class);
        shadowOf(locations).setLocationEnabled(true);
        shadowOf(locations).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        Session.Other bob = new Session.Other("bob");
        PttpUser alice = new PttpUser("sip:alice", "Alice");
        PttpModuleJNI.PttpContact_add(alice.cPtr, alice, pttp.getRef(bob.core));
        session.signIn("alice", "secret");
        fix(locations, 41.3874, 2.1686);
        Session.settle();
        // bob still reads latitude 0 for alice: nothing has been published yet.
        assertEquals(0, latitudeSeenBy(bob));

        // Drawer > Settings > Location: the user switches sharing on and leaves the screen.
        session.activity.mDrawerController.drawerHolder.setSelection(2, true);
        // Idling runs the fragment change so mCurrentFragment is the settings screen.
        ShadowLooper.idleMainLooper();
        assertTrue(session.activity.mCurrentFragment instanceof SettingsFragment);
        session.activity.mCurrentFragment.getView().findViewById(R.id.locationButton).performClick();
        ShadowLooper.idleMainLooper();
        PresenceSettingsFragment location = (PresenceSettingsFragment) session.activity.mCurrentFragment;
        location.locationCheckbox.getViewCheckBox().performClick();
        // Back is pressed after the checkbox click; the fix below comes only after the screen is
        // left.
        session.activity.onBackPressed();
        ShadowLooper.idleMainLooper();

        fix(locations, 40.4168, -3.7038);
        // 40.4168 degrees is 40416800 micro-degrees; the check polls because publishing reaches
        // bob asynchronously.
        Session.waitUntil(() -> latitudeSeenBy(bob) == 40416800);
    }
}
