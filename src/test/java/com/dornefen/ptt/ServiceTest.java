package com.dornefen.ptt;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Service;
import android.content.Intent;
import android.os.PowerManager;
import android.telephony.TelephonyManager;

import androidx.work.WorkInfo;
import androidx.work.WorkManager;
import androidx.work.impl.WorkManagerImpl;

import java.util.List;
import java.util.function.Predicate;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPowerManager;

/**
 * The PTT service as Android starts and stops it, as the unlock worker starts it after boot, and
 * the Inrico PoC bridge it runs on a T368; no sign-in. WorkManager lives once per JVM, so the one
 * test that runs work is in this class.
 */
@RunWith(RobolectricTestRunner.class)
public class ServiceTest {
    private final Session session = new Session();
    private ServiceController<PTTService> service;

    @After
    public void stop() {
        if (service != null && PTTService.instance != null) service.destroy();
    }

    private ServiceController<PTTService> startService() throws Exception {
        session.grantRequestedPermissions();
        service = Robolectric.buildService(PTTService.class).create().startCommand(0, 1);
        ShadowLooper.idleMainLooper();
        return service;
    }

    private boolean broadcast(Predicate<Intent> which) {
        for (Intent i : shadowOf(session.app).getBroadcastIntents()) if (which.test(i)) return true;
        return false;
    }

    private List<WorkInfo> unlockWork() throws Exception {
        return WorkManager.getInstance(session.app).getWorkInfosByTag("UNLOCK_WORK_TAG").get();
    }

    /** The queued unlock work, run as WorkManager's scheduler runs it, starts the PTT service. */
    @Test
    public void theUnlockWorkerStartsTheService() throws Exception {
        session.app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        ShadowLooper.idleMainLooper();
        String id = unlockWork().get(0).getId().toString();

        WorkManagerImpl.getInstance(session.app).startWork(id);
        Session.waitUntil(() -> {
            try {
                return unlockWork().get(0).getState() == WorkInfo.State.SUCCEEDED;
            } catch (Exception e) {
                throw new AssertionError(e);
            }
        });
        assertEquals(PTTService.class.getName(), shadowOf(session.app).getNextStartedService().getComponent().getClassName());
    }

    /** The service runs in the foreground with its notification and timer wake lock, is sticky, and lets all go on destroy. */
    @Test
    public void theServiceRunsInTheForegroundUntilDestroyed() throws Exception {
        PTTService running = startService().get();
        assertNotNull(shadowOf(running).getLastForegroundNotification());
        assertEquals(-6969, shadowOf(running).getLastForegroundNotificationId());
        PowerManager.WakeLock timers = ShadowPowerManager.getLatestWakeLock();
        assertTrue(timers.isHeld());
        assertEquals("PTTService:Timers", shadowOf(timers).getTag());
        assertEquals(Service.START_STICKY, running.onStartCommand(null, 0, 2));
        assertNotNull(session.lib().getPttp());

        service.destroy();
        assertFalse(timers.isHeld());
        assertTrue(shadowOf(running).isForegroundStopped());
        assertNull(PTTService.instance);
    }

    /** On a T368 the service announces itself to the radio's DMR app, comes to the front, and a phone call makes PoC the busy, active side. */
    @Test
    public void onAnInricoRadioTheServiceTalksToTheDmrApp() throws Exception {
        ShadowBuild.setModel("T368");
        startService();
        assertTrue(broadcast(i -> "inrico.action.POC_APP_START".equals(i.getAction())));
        assertEquals(PTTActivity.class.getName(), shadowOf(session.app).getNextStartedActivity().getComponent().getClassName());

        shadowOf(session.app.getSystemService(TelephonyManager.class)).setCallState(TelephonyManager.CALL_STATE_OFFHOOK);
        Session.waitUntil(() -> broadcast(i -> "inrico.action.POC_CHANGE_INTERCOM_STATUS".equals(i.getAction())
                && "BUSY".equals(i.getStringExtra("key_change_intercom_status"))));
        Session.waitUntil(() -> broadcast(i -> "inrico.action.ACTIVE_MODE_CHAGE".equals(i.getAction())
                && "ACTIVE_POC".equals(i.getStringExtra("key_change_active_mode"))));
    }
}
