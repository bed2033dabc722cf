package com.dornefen.ptt;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.PowerManager;
import android.provider.Settings;
import android.widget.TextView;


import androidx.work.WorkInfo;
import androidx.work.WorkManager;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.tigoptt.ptt.R;

import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSettings;

import rich.dmr.DmrManager;

/** What runs before anyone signs in: the receivers Android, the device and an update start, the permissions onboarding and the licence-invalid screen. */
@RunWith(RobolectricTestRunner.class)
public class BeforeSignInTest {
    private final Application app = RuntimeEnvironment.getApplication();

    private List<WorkInfo> unlockWork() throws Exception {
        return WorkManager.getInstance(app).getWorkInfosByTag("UNLOCK_WORK_TAG").get();
    }

    private void boot() {
        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        ShadowLooper.idleMainLooper();
    }

    private String nextStartedService() {
        Intent started = shadowOf(app).getNextStartedService();
        return started == null ? null : started.getComponent().getClassName();
    }

    /** On boot (API 30+) the unlock worker is queued, unless AUTOSTART is off. */
    @Test
    public void bootQueuesTheUnlockWorkerUnlessAutoStartIsOff() throws Exception {
        app.getSharedPreferences("DornefenPTT", 0).edit().putBoolean("AUTOSTART", false).commit();
        boot();
        assertTrue(unlockWork().isEmpty());

        app.getSharedPreferences("DornefenPTT", 0).edit().putBoolean("AUTOSTART", true).commit();
        boot();
        List<WorkInfo> work = unlockWork();
        assertEquals(1, work.size());
        assertEquals(WorkInfo.State.ENQUEUED, work.get(0).getState());
        assertNull(nextStartedService());
    }

    /** Answers the system's permission prompt as a user allowing everything it asks, as Android hands the answer back. */
    private static String[] allow(PTTActivity activity, int requestCode) {
        ShadowActivity.PermissionsRequest asked = shadowOf(activity).getLastRequestedPermission();
        assertEquals(requestCode, asked.requestCode);
        shadowOf(activity.getApplication()).grantPermissions(asked.requestedPermissions);
        Intent prompt = shadowOf(activity).getNextStartedActivityForResult().intent;
        shadowOf(activity).receiveResult(prompt, Activity.RESULT_OK, new Intent()
                .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES", asked.requestedPermissions)
                .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_RESULTS", new int[asked.requestedPermissions.length]));
        ShadowLooper.idleMainLooper();
        return asked.requestedPermissions;
    }

    private static MaterialDialog agree(String title) {
        MaterialDialog dialog = (MaterialDialog) ShadowDialog.getLatestDialog();
        assertEquals(title, dialog.getTitleView().getText().toString());
        dialog.getActionButton(DialogAction.POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        return dialog;
    }

    /**
     * On first start the user agrees to the privacy policy and is led through the permissions,
     * location, background location, overlay and battery screens; then the PTT service is started.
     */
    @Test
    public void onboardingLeadsThroughThePermissionsToTheService() {
        PTTActivity activity = throughThePermissionsAndOverlay();

        Intent battery = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(Settings.ACTION_REQUEST_IGNORE_BATTERY_OPTIMIZATIONS, battery.getAction());
        shadowOf(app.getSystemService(PowerManager.class)).setIgnoringBatteryOptimizations(app.getPackageName(), true);
        shadowOf(activity).receiveResult(battery, Activity.RESULT_OK, null);
        ShadowLooper.idleMainLooper();

        assertEquals(PTTService.class.getName(), nextStartedService());
    }

    /** On model T320, not exempt from battery optimisation, the last step opens no settings and starts the service. */
    @Test
    public void onT320TheBatteryStepStartsTheServiceWithoutSettings() {
        ShadowBuild.setModel("T320");
        PTTActivity activity = throughThePermissionsAndOverlay();
        ShadowLooper.idleMainLooper();

        assertNull(shadowOf(activity).getNextStartedActivityForResult());
        assertEquals(PTTService.class.getName(), nextStartedService());
    }

    /** Starts the app and takes it through the privacy policy, the three permission steps and the overlay screen. */
    private PTTActivity throughThePermissionsAndOverlay() {
        shadowOf(app).declareComponentUnbindable(new ComponentName(app, PTTService.class));
        PTTActivity activity = Robolectric.buildActivity(PTTActivity.class,
                app.getPackageManager().getLaunchIntentForPackage(app.getPackageName())).setup().get();

        agree(app.getString(R.string.privacy_policy_title));
        assertTrue(Arrays.asList(allow(activity, 6937)).containsAll(Arrays.asList(Manifest.permission.INTERNET,
                Manifest.permission.RECORD_AUDIO, Manifest.permission.READ_PHONE_STATE)));
        agree(app.getString(R.string.location_title));
        assertTrue(Arrays.asList(allow(activity, 6938)).contains(Manifest.permission.ACCESS_FINE_LOCATION));
        agree(app.getString(R.string.permissions_warning));
        assertTrue(Arrays.asList(allow(activity, 6939)).contains(Manifest.permission.ACCESS_BACKGROUND_LOCATION));
        assertNull(nextStartedService());

        agree(app.getString(R.string.permissions_warning));
        Intent overlay = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, overlay.getAction());
        ShadowSettings.setCanDrawOverlays(true);
        shadowOf(activity).receiveResult(overlay, Activity.RESULT_OK, null);
        return activity;
    }

    /** After an update the app relaunches itself through its launch intent. */
    @Test
    public void anUpdateRelaunchesTheApp() {
        app.sendBroadcast(new Intent(Intent.ACTION_MY_PACKAGE_REPLACED));
        ShadowLooper.idleMainLooper();

        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals(PTTActivity.class.getName(), started.getComponent().getClassName());
        assertTrue(started.hasCategory(Intent.CATEGORY_LAUNCHER));
    }

    /** The camera key brings the app to the front when it is not there. */
    @Test
    public void theCameraKeyBringsTheAppToTheFront() {
        app.sendOrderedBroadcast(new Intent(Intent.ACTION_CAMERA_BUTTON), null);
        ShadowLooper.idleMainLooper();

        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals(PTTActivity.class.getName(), started.getComponent().getClassName());
        assertTrue((started.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
    }

    /** The radio switched to PoC starts the PTT service; switched to DMR closes the app and stops it. */
    @Test
    public void theTeloRadioModeStartsAndStopsTheApp() {
        DmrManager radio = new DmrManager();
        shadowOf(app).setSystemService("dmrservice", radio);

        radio.setMode(1);
        app.sendBroadcast(new Intent(app, TeloDmrBroadcast.class));
        ShadowLooper.idleMainLooper();
        assertEquals(PTTService.class.getName(), nextStartedService());

        PTTActivity activity = Robolectric.buildActivity(PTTActivity.class,
                app.getPackageManager().getLaunchIntentForPackage(app.getPackageName())).setup().get();
        radio.setMode(0);
        app.sendBroadcast(new Intent(app, TeloDmrBroadcast.class));
        ShadowLooper.idleMainLooper();
        assertTrue(activity.isFinishing());
        assertEquals(PTTService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
    }

    /** An invalid licence shows its reason in a dialog that only Close ends, and Close leaves the app. */
    @Test
    public void theLicenceInvalidScreenShowsTheReasonAndCloses() {
        Intent intent = new Intent(app, LicenseInvalid.class)
                .putExtra("com.dornefen.ptt.license.invalid.extra.REASON", "Expired")
                .putExtra("com.dornefen.ptt.license.invalid.extra.TITLE", "Licence");
        LicenseInvalid screen = Robolectric.buildActivity(LicenseInvalid.class, intent).setup().get();

        MaterialDialog dialog = (MaterialDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals("Licence", dialog.getTitleView().getText().toString());
        assertEquals(app.getString(R.string.LicenseHeader) + "Expired",
                ((TextView) dialog.getCustomView().findViewById(R.id.explanation)).getText().toString());
        assertFalse(shadowOf(dialog).isCancelable());

        dialog.getActionButton(DialogAction.POSITIVE).performClick();
        assertTrue(screen.isFinishing());
    }
}
