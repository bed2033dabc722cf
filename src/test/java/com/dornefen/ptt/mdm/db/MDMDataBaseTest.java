/*
 * Runs the database's access objects against a Room database built before each test and closed
 * after it. The first test inserts rows into the battery, connectivity, GPS, location, power and
 * watch-log tables, reads their fields back and deletes the rows. The second shows that a
 * watch-log insert with an id already present replaces the row.
 */
package com.dornefen.ptt.mdm.db;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import androidx.room.Room;

import com.dornefen.ptt.mdm.db.entity.Battery;
import com.dornefen.ptt.mdm.db.entity.Connectivity;
import com.dornefen.ptt.mdm.db.entity.Gps;
import com.dornefen.ptt.mdm.db.entity.LocationEntry;
import com.dornefen.ptt.mdm.db.entity.Power;
import com.dornefen.ptt.mdm.db.entity.WatchLog;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MDMDataBaseTest {
    private MDMDataBase db;

    @Before
    public void open() {
        // Main-thread queries are allowed so the DAO calls can run directly on the test thread; a
        // schema mismatch rebuilds the database instead of failing.
        db = Room.databaseBuilder(RuntimeEnvironment.getApplication(), MDMDataBase.class, "MDM_DB")
                .fallbackToDestructiveMigration().allowMainThreadQueries().build();
    }

    @After
    public void close() {
        db.close();
    }

    @Test
    public void rowsOfEachTableGoInComeBackAndAreDeleted() {
        // Both battery rows are given id 0, yet two distinct rows come back, so the database
        // assigns ids for this table.
        db.getBatteryDao().insert(new Battery(0, 57, 1000L));
        db.getBatteryDao().insert(new Battery(0, 56, 2000L));
        List<Battery> batteries = db.getBatteryDao().getAll();
        assertEquals(2, batteries.size());
        // The test relies on getAll returning rows in insertion order, so index 0 is the level-57
        // row.
        assertEquals(57, batteries.get(0).level);
        assertEquals(1000L, batteries.get(0).date);
        // Deleting by the assigned id removes just that row, leaving the level-56 one.
        db.getBatteryDao().deleteById(batteries.get(0).id);
        assertEquals(1, db.getBatteryDao().getAll().size());
        assertEquals(56, db.getBatteryDao().getAll().get(0).level);

        db.getConnectivityDao().insert(new Connectivity(0, "WIFI", true, 3000L));
        Connectivity connectivity = db.getConnectivityDao().getAll().get(0);
        assertEquals("WIFI", connectivity.type);
        assertTrue(connectivity.status);
        db.getConnectivityDao().deleteById(connectivity.id);
        assertTrue(db.getConnectivityDao().getAll().isEmpty());

        db.getGpsDao().insert(new Gps(0, 3, 4000L));
        Gps gps = db.getGpsDao().getAll().get(0);
        assertEquals(3, gps.status);
        db.getGpsDao().deleteById(gps.id);
        assertTrue(db.getGpsDao().getAll().isEmpty());

        db.getLocationDao().insert(new LocationEntry(0, 41.5, 2.25, 12.5f, 5000L));
        LocationEntry location = db.getLocationDao().getAll().get(0);
        assertEquals(41.5, location.latitude, 0);
        assertEquals(2.25, location.longitude, 0);
        assertEquals(12.5f, location.accuracy, 0);
        db.getLocationDao().deleteById(location.id);
        assertTrue(db.getLocationDao().getAll().isEmpty());

        db.getPowerDao().insert(new Power(0, true, 6000L));
        Power power = db.getPowerDao().getAll().get(0);
        assertTrue(power.type);
        assertEquals(6000L, power.date);
        db.getPowerDao().deleteById(power.id);
        assertTrue(db.getPowerDao().getAll().isEmpty());

        // Unlike the tables above, the watch log keeps the id 0 it is given: getById(0) finds the
        // row and getById(1) returns null.
        db.getWatchLogDao().insert(new WatchLog(0, 7000L));
        assertEquals(7000L, db.getWatchLogDao().getById(0).date);
        assertNull(db.getWatchLogDao().getById(1));
    }

    @Test
    public void watchLogRowWithTheSameIdIsReplaced() {
        db.getWatchLogDao().insert(new WatchLog(0, 7000L));
        // The second insert with id 0 replaces the first instead of adding a row or failing, so
        // one row remains, holding 8000.
        db.getWatchLogDao().insert(new WatchLog(0, 8000L));
        assertEquals(1, db.getWatchLogDao().getAll().size());
        assertEquals(8000L, db.getWatchLogDao().getById(0).date);
    }
}
