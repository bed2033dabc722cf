package app.callbacks;

import android.content.IntentSender;

import com.dornefen.ptt.LocationTracker;

import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.ResolvableApiException;
import com.google.android.gms.tasks.OnFailureListener;

import app.attachment.FileLogger;

import org.greenrobot.eventbus.EventBus;

public final class LocationSettingsFailureHandler implements OnFailureListener {
    /**
     * Shared instances for types 0, 1 and 2; LocationTracker uses THIRD.
     */
    public static final LocationSettingsFailureHandler FIRST = new LocationSettingsFailureHandler(0);
    public static final LocationSettingsFailureHandler SECOND = new LocationSettingsFailureHandler(1);
    public static final LocationSettingsFailureHandler THIRD = new LocationSettingsFailureHandler(2);

    public final int type;

    public LocationSettingsFailureHandler(final int type) {
        this.type = type;
    }

    @Override
    public void onFailure(final Exception exception) {
        final int errorCode = LocationTracker.UNSET_VALUE;
        // The exception must be an ApiException or this cast throws. Only 8502 posts a false flag; 6
        // and every other code post true.
        switch (((ApiException)exception).getStatusCode()) {
            case 6: {
                // Location settings are not satisfied.
                FileLogger.warn("c", "Location settings are not satisfied. Attempting to upgrade location settings ");
                EventBus.getDefault().post(new LocationTracker.FlagHolder(true));
                try {
                    // never runs; lets the catch below compile
                    if (false) {
                        throw (IntentSender.SendIntentException) null;
                    }
                    // A status-6 error must also be a ResolvableApiException; a ClassCastException here
                    // is not caught below.
                    final ResolvableApiException resolvable = (ResolvableApiException) exception;
                    EventBus.getDefault().post(new LocationTracker.ClientHolder(resolvable));
                } catch (IntentSender.SendIntentException sie) {
                    FileLogger.error("c", "PendingIntent unable to execute request.");
                }
                break;
            }
            case 8502: {
                // Location settings are inadequate, and cannot be fixed here.
                String errorMessage = "Location settings are inadequate, and cannot be fixed here. Fix in Settings.";
                FileLogger.warn("c", errorMessage);
                EventBus.getDefault().post(new LocationTracker.FlagHolder(false));
                break;
            }
            // Unknown codes post true like code 6 but pass on no resolvable error.
            default: {
                EventBus.getDefault().post(new LocationTracker.FlagHolder(true));
            }
        }
    }
}
