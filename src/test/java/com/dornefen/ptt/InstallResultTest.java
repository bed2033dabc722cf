/*
 * Sends InstallReceiver the broadcasts the package installer would, each with a status and extras,
 * and idles the main looper so the receiver has run before the checks. A pending-user-action
 * status must start the nested confirm intent in a new task. A success must post no FAILED
 * notification, while a storage failure must post one; both are looked up with UpdateCheckTest's
 * shown helper.
 */
package com.dornefen.ptt;

import static com.dornefen.ptt.UpdateCheckTest.shown;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageInstaller;
import android.media.AudioManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

/** What the package installer reports about an update reaches the user. */
@RunWith(RobolectricTestRunner.class)
public class InstallResultTest {
    private final Application app = RuntimeEnvironment.getApplication();

    private void installerReports(int status, Intent extras) {
        app.sendBroadcast(new Intent(app, InstallReceiver.class).putExtras(extras).putExtra(PackageInstaller.EXTRA_STATUS, status));
        // Idling the main looper delivers the broadcast before the caller asserts.
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void aConfirmationIsStartedAndAFailureIsNotified() {
        app.getSystemService(AudioManager.class).setRingerMode(AudioManager.RINGER_MODE_SILENT);
        Intent confirm = new Intent("android.content.pm.action.CONFIRM_INSTALL");
        installerReports(PackageInstaller.STATUS_PENDING_USER_ACTION, new Intent().putExtra(Intent.EXTRA_INTENT, confirm));
        Intent started = shadowOf(app).getNextStartedActivity();
        // filterEquals ignores extras and flags, so the started intent matches the nested one even
        // with the new-task flag added.
        assertTrue(confirm.filterEquals(started));
        // An activity started from a non-activity context needs FLAG_ACTIVITY_NEW_TASK.
        assertTrue((started.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);

        installerReports(PackageInstaller.STATUS_SUCCESS, new Intent());
        // Success comes first, so the absence checked here is not hidden by the failure posted
        // next.
        assertNull(shown(app, "FAILED"));
        installerReports(PackageInstaller.STATUS_FAILURE_STORAGE, new Intent().putExtra(PackageInstaller.EXTRA_STATUS_MESSAGE, "no space"));
        assertNotNull(shown(app, "FAILED"));
    }
}
