/*
 * Sends the app three device broadcasts: Wi-Fi connected, a battery level and GPS switched on. It
 * checks that they produce exactly three rows across the connectivity, battery and GPS tables of
 * the MDM database, with the values taken from the broadcasts. A later battery broadcast at the
 * same level must add no row. read runs each query on a separate thread and blocks for its result;
 * read and deviceEvents are also used by the other MDM and location tests.
 */
package com.dornefen.ptt;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.BatteryManager;

import com.dornefen.ptt.mdm.db.MDMDataBase;
import com.dornefen.ptt.mdm.db.entity.Connectivity;

import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.Executors;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.util.ReflectionHelpers;

/** Connectivity, battery and GPS broadcasts become rows of the MDM database. */
@RunWith(RobolectricTestRunner.class)
public class MdmCaptureTest {
    private final Session session = new Session();

    @After
    public void end() {
        session.end();
    }

    /** Reads the database off the main thread, as the app does. */
    static <T> T read(Callable<T> query) throws Exception {
        // Each call makes a new single-thread executor and blocks on get, so a query's exception
        // arrives wrapped in an ExecutionException.
        return Executors.newSingleThreadExecutor().submit(query).get();
    }

    /** The broadcasts a device sends when Wi-Fi connects, the battery moves and GPS is switched on. */
    static void deviceEvents(Context app) {
        // A connected Wi-Fi NetworkInfo with subtype 0 and marked available, carried as the
        // connectivity broadcast's extra.
        NetworkInfo wifi = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true,
                NetworkInfo.State.CONNECTED);
        ReflectionHelpers.setField(wifi, "mTypeName", "WIFI"); // as Android names the type
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION).putExtra(ConnectivityManager.EXTRA_NETWORK_INFO, wifi));
        // Level 114 on scale 200 is 57 percent, the value the battery row must hold.
        app.sendBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra(BatteryManager.EXTRA_LEVEL, 114).putExtra(BatteryManager.EXTRA_SCALE, 200));
        shadowOf(app.getSystemService(LocationManager.class)).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        // GPS is enabled on the shadow first, so receivers of the providers-changed broadcast find
        // it on.
        app.sendBroadcast(new Intent(LocationManager.PROVIDERS_CHANGED_ACTION));
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void deviceBroadcastsAreStored() throws Exception {
        session.loginScreen();
        MDMDataBase db = session.lib().mdmController.database;
        deviceEvents(session.app);
        // Waits for exactly three rows in total, one per broadcast.
        Session.waitUntil(() -> {
            try {
                return read(() -> db.getConnectivityDao().getAll().size() + db.getBatteryDao().getAll().size() + db.getGpsDao().getAll().size()) == 3;
            } catch (Exception e) {
                throw new AssertionError(e);
            }
        });
        List<Connectivity> network = read(() -> db.getConnectivityDao().getAll());
        assertEquals("WIFI", network.get(0).type);
        assertTrue(network.get(0).status);
        // The stored level is the percentage derived from 114 of 200, not the raw level.
        assertEquals(57, (int) read(() -> db.getBatteryDao().getAll().get(0).level));
        assertEquals(3, (int) read(() -> db.getGpsDao().getAll().get(0).status));

        // A battery broadcast at the same level (the sticky one repeats often) stores no second row.
        session.app.sendBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra(BatteryManager.EXTRA_LEVEL, 57).putExtra(BatteryManager.EXTRA_SCALE, 100));
        // 57 on scale 100 is again 57 percent, equal to the stored row, so the count must stay at
        // 1.
        ShadowLooper.idleMainLooper();
        Session.settle();
        assertEquals(1, (int) read(() -> db.getBatteryDao().getAll().size()));
    }
}
