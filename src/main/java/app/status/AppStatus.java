package app.status;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.PowerManager;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;

/**
 * Process-wide state of the app: whether one of its activities is in front, which location source
 * the device can use (3 = Google location services, 4 = plain Android location) and whether crash
 * and analytics reporting is on.
 */
public final class AppStatus {
    /** 3 when Google location services can be used, 4 when the plain Android location is used. */
    public static volatile int locationState = 0;
    public static volatile boolean reportingEnabled = true;
    private static volatile int startedActivities = 0;
    private static boolean tracking = false;

    private AppStatus() {
    }

    /** Posted when an activity of the app gains or loses the window focus. */
    public static final class AppStatusEvent {
        public final boolean foreground;

        public AppStatusEvent(boolean foreground) {
            this.foreground = foreground;
        }
    }

    /** Starts tracking the app's activities and reads which location source the device has. */
    public static synchronized void init(Context context) {
        getDeviceType(context);
        if (tracking || !(context.getApplicationContext() instanceof Application)) {
            return;
        }
        tracking = true;
        ((Application) context.getApplicationContext()).registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
            @Override public void onActivityCreated(Activity activity, Bundle state) { }
            @Override public void onActivityStarted(Activity activity) { startedActivities++; }
            @Override public void onActivityResumed(Activity activity) { }
            @Override public void onActivityPaused(Activity activity) { }
            @Override public void onActivityStopped(Activity activity) { if (startedActivities > 0) startedActivities--; }
            @Override public void onActivitySaveInstanceState(Activity activity, Bundle state) { }
            @Override public void onActivityDestroyed(Activity activity) { }
        });
    }

    public static void setState(int state) {
        locationState = state;
    }

    /** 3 with Google Play services, 4 without; read once, then as set by setState. */
    public static int getDeviceType(Context context) {
        if (locationState == 0) {
            int result;
            try {
                result = GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(context);
            } catch (RuntimeException e) {
                // e.g. no com.google.android.gms.version meta-data in the manifest
                result = ConnectionResult.SERVICE_MISSING;
            }
            locationState = result == ConnectionResult.SUCCESS ? 3 : 4;
        }
        return locationState;
    }

    public static int getStatus(Context context) {
        return getDeviceType(context);
    }

    public static int getState(Context context) {
        return getDeviceType(context);
    }

    public static boolean isAppInForeground() {
        return startedActivities > 0;
    }

    public static boolean isInForeground(Context context) {
        return isAppInForeground();
    }

    public static boolean isForeground(Context context) {
        return isAppInForeground();
    }

    /** A phone call is ringing or going on. */
    public static boolean isInCall(Context context) {
        AudioManager audio = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        int mode = audio == null ? AudioManager.MODE_NORMAL : audio.getMode();
        return mode == AudioManager.MODE_IN_CALL || mode == AudioManager.MODE_RINGTONE;
    }

    public static boolean isScreenOn(Context context) {
        PowerManager power = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
        return power != null && power.isInteractive();
    }

    public static boolean isReportingEnabled() {
        return reportingEnabled;
    }

    public static boolean isAnalyticsEnabled() {
        return reportingEnabled;
    }

    public static boolean isFirebaseEnabled() {
        return reportingEnabled;
    }
}
