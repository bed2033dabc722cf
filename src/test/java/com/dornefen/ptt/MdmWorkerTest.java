/*
 * Checks that a boot broadcast, with the power log switched on in the MdmConfig preferences,
 * queues one WorkManager request tagged MDMWatchlogTAG. Running that request must write exactly
 * one WatchLog row stamped no earlier than the run began, and must leave a second tagged request
 * behind. The shared Session is ended after the test, which destroys the service it started.
 */
package com.dornefen.ptt;

import static com.dornefen.ptt.MdmCaptureTest.read;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import androidx.work.WorkInfo;
import androidx.work.impl.WorkManagerImpl;

import com.dornefen.ptt.mdm.db.entity.WatchLog;

import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

/** The watch-log worker stamps the time the app was last alive and is scheduled again. */
@RunWith(RobolectricTestRunner.class)
public class MdmWorkerTest {
    private final Session session = new Session();

    @After
    public void end() {
        session.end();
    }

    private List<WorkInfo> watchlogWork() throws Exception {
        return WorkManagerImpl.getInstance(session.app).getWorkInfosByTag("MDMWatchlogTAG").get();
    }

    @Test
    public void theWorkerStampsAWatchLogRowAndIsScheduledAgain() throws Exception {
        // The MDM settings the device holds (power log on), read at boot.
        session.app.getSharedPreferences("MdmConfig", 0).edit().putBoolean("powerEnabled", true).commit();
        // The preference is committed before the boot broadcast because the settings are read at
        // boot; idling the main looper delivers the broadcast to its receivers.
        session.app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        ShadowLooper.idleMainLooper();
        session.loginScreen();
        assertEquals(1, watchlogWork().size());
        // Taken before the work runs, so a stamp written by that run must be at least this value.
        long before = System.currentTimeMillis();

        // WorkManager runs the queued request once its constraint (charging) holds.
        WorkManagerImpl.getInstance(session.app).getProcessor().startWork(watchlogWork().get(0).getId().toString());
        // Polls up to 100 times at 100 ms, about ten seconds, until the rescheduled request makes
        // the tagged list two long; if that never happens the loop just ends and the assertions
        // below fail.
        for (int i = 0; i < 100 && watchlogWork().size() < 2; i++) {
            Thread.sleep(100);
            ShadowLooper.idleMainLooper();
        }
        List<WatchLog> rows = read(() -> session.lib().mdmController.database.getWatchLogDao().getAll());
        // Exactly one row means the worker ran once.
        assertEquals(1, rows.size());
        assertTrue(rows.get(0).date >= before);
        assertEquals(2, watchlogWork().size());
    }
}
