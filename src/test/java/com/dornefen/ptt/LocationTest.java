/*
 * Checks that while connected, a GPS fix reaches bob as alice's presence location and fires one
 * local MY_LOCATION_CHANGED broadcast. After the network is dropped, the next fix must be written
 * to the MDM location table while bob keeps the old position. Offline storage is turned on through
 * the MdmConfig preferences before a boot broadcast. Sharing is turned on through setting 13
 * between the login screen and sign-in. fix and latitudeSeenBy are shared with
 * LocationSettingsTest: one feeds a fix through the shadow LocationManager, and the other reads
 * bob's contact record for alice.
 */
package com.dornefen.ptt;

import static com.dornefen.ptt.MdmCaptureTest.read;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.os.SystemClock;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.dornefen.ptt.mdm.db.entity.LocationEntry;

import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

/** Fixes are published while connected; while disconnected they are kept as MDM location rows. */
@RunWith(RobolectricTestRunner.class)
public class LocationTest {
    private final Session session = new Session();
    /**
     * Taken from the session's app after the session is built, so both fields refer to the same
     * application.
     */
    private final LocationManager locations = session.app.getSystemService(LocationManager.class);

    @After
    public void end() {
        session.end();
    }

    /** A GPS fix, as the device's location service reports it. */
    static void fix(LocationManager locations, double latitude, double longitude) {
        Location at = new Location(LocationManager.GPS_PROVIDER);
        at.setLatitude(latitude);
        at.setLongitude(longitude);
        at.setTime(System.currentTimeMillis());
        // Both timestamps are set, since Android treats a Location lacking either as incomplete.
        at.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
        shadowOf(locations).simulateLocation(at);
        // Idling delivers the location callbacks queued on the main looper.
        ShadowLooper.idleMainLooper();
    }

    /** Alice's location as bob's address book on the server shows it (micro-degrees). */
    static int latitudeSeenBy(Session.Other bob) {
        // The contact is looked up in bob's core and wrapped as a PttpUser from the returned
        // native handle.
        long alice = PttpModuleJNI.pttp_find_contact(pttp.getRef(bob.core), "sip:alice");
        // Micro-degrees: a latitude of 41.3874 reads as 41387400, and 0 while nothing was
        // published.
        return new PttpUser(alice, true).getPresenceLocation().getLatitudeMicro();
    }

    @Test
    public void fixesArePublishedOnlineAndStoredOffline() throws Exception {
        shadowOf(locations).setLocationEnabled(true);
        shadowOf(locations).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        // The MDM settings the device holds (offline locations on), read at boot.
        session.app.getSharedPreferences("MdmConfig", 0).edit().putBoolean("locationOfflineEnabled", true).commit();
        // Committed rather than applied, so the value is stored before the boot broadcast is
        // handled.
        session.app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        ShadowLooper.idleMainLooper();
        AtomicInteger announced = new AtomicInteger();
        // Counts local broadcasts; exactly one is expected for the single online fix.
        LocalBroadcastManager.getInstance(session.app).registerReceiver(new BroadcastReceiver() {
            @Override public void onReceive(Context context, Intent intent) { announced.incrementAndGet(); }
        }, new IntentFilter("com.dornefen.ptt.intent.action.MY_LOCATION_CHANGED"));
        Session.Other bob = new Session.Other("bob");
        PttpUser alice = new PttpUser("sip:alice", "Alice");
        PttpModuleJNI.PttpContact_add(alice.cPtr, alice, pttp.getRef(bob.core));

        // The provider shares locations (setting 13); alice signs in.
        session.loginScreen();
        session.lib().getSettings().setBool(13, true);
        session.signIn("alice", "secret");
        fix(locations, 41.3874, 2.1686);
        Session.waitUntil(() -> latitudeSeenBy(bob) == 41387400);
        assertEquals(1, announced.get());

        // The network is lost: the next fix is kept in the MDM database.
        shadowOf(session.app.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
        // The connectivity broadcast follows the cleared active network, so its receivers find no
        // network.
        session.app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        Session.waitUntil(() -> !session.lib().isSipConnected());
        // Sent only once SIP is down, so this fix must take the offline path.
        fix(locations, 40.4168, -3.7038);
        // read runs the DAO query off the main thread; checked exceptions become AssertionError so
        // the lambda fits waitUntil.
        Session.waitUntil(() -> {
            try {
                return !read(() -> session.lib().mdmController.database.getLocationDao().getAll()).isEmpty();
            } catch (Exception e) {
                throw new AssertionError(e);
            }
        });
        List<LocationEntry> kept = read(() -> session.lib().mdmController.database.getLocationDao().getAll());
        assertEquals(40.4168, kept.get(0).latitude, 1e-6);
        assertEquals(-3.7038, kept.get(0).longitude, 1e-6);
        // bob still sees the first fix, 41387400 micro-degrees, so the offline fix was not
        // published.
        assertEquals(41387400, latitudeSeenBy(bob));
    }
}
