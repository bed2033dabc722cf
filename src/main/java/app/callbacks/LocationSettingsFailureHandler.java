package app.callbacks;

import android.content.IntentSender;

import com.dornefen.ptt.LocationTracker;

import api.ApiError;
import api.ResolvableError;
import app.attachment.FileLogger;

import events.EventDispatcher;

public final class LocationSettingsFailureHandler implements function.Mapper, tasks.FailureListener {
    /**
     * Shared instances for types 0, 1 and 2; invoke only tells type 0 apart from the rest.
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
        // The exception must be an ApiError or this cast throws. Only 8502 posts a false flag; 6
        // and every other code post true.
        switch (((ApiError)exception).status.statusCode) {
            case 6: {
                // Location settings are not satisfied.
                FileLogger.warn("c", "Location settings are not satisfied. Attempting to upgrade location settings ");
                events.EventDispatcher.getDefault().post(new LocationTracker.FlagHolder(true));
                try {
                    // never runs; lets the catch below compile
                    if (false) {
                        throw (IntentSender.SendIntentException) null;
                    }
                    // A status-6 error must also be a ResolvableError; a ClassCastException here
                    // is not caught below.
                    final ResolvableError resolvable = (ResolvableError) exception;
                    events.EventDispatcher.getDefault().post(new LocationTracker.ClientHolder(resolvable));
                } catch (IntentSender.SendIntentException sie) {
                    FileLogger.error("c", "PendingIntent unable to execute request.");
                }
                break;
            }
            case 8502: {
                // Location settings are inadequate, and cannot be fixed here.
                String errorMessage = "Location settings are inadequate, and cannot be fixed here. Fix in Settings.";
                FileLogger.warn("c", errorMessage);
                EventDispatcher.getDefault().post(new LocationTracker.FlagHolder(false));
                break;
            }
            // Unknown codes post true like code 6 but pass on no resolvable error.
            default: {
                events.EventDispatcher.getDefault().post(new LocationTracker.FlagHolder(true));
            }
        }
    }

    @Override
    public Object invoke(final Object argument) {
        // Type 0 returns null without touching the argument; other types read the property of the
        // argument database.
        switch (this.type) {
            case 0: {
                return null;
            }

            default: {
                return ((sqlite.SupportDatabase) argument).getProperty();
            }
        }
    }
}
