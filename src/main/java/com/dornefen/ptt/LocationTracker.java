/*
 * Passes device locations from the Play services fused provider to one LocationListener and keeps
 * the newest fix for getLastLocation. Setup runs in a fixed order, both in the constructor and in
 * start(). configureLocationRequest builds the request from the QualitySettings,
 * buildSettingsRequest wraps it for a settings check, and requestLocationUpdates runs that check
 * with success and failure handlers on the main thread. Each step reads the field the step before
 * it wrote, so running them out of order throws an uninitialized-property error. stop() detaches
 * the shared callback from the client.
 */
package com.dornefen.ptt;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;

import app.attachment.FileLogger;
import app.callbacks.LocationSettingsFailureHandler;
import app.click.LocationProvider;
import app.click.MultiCallback;
import app.click.QualitySettings;

import com.google.android.gms.common.api.ResolvableApiException;
import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationCallback;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationResult;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.location.LocationSettingsRequest;
import com.google.android.gms.location.LocationSettingsResponse;
import com.google.android.gms.location.SettingsClient;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskExecutors;

import java.util.ArrayList;

import kotlin.jvm.internal.Intrinsics;

public final class LocationTracker implements LocationProvider {
    /**
     * Receives every location the callback gets. The constructor requires it to be non-null.
     */
    public final LocationListener listener;
    /**
     * Holds the newest fix from the callback. It is reset to null each time requestLocationUpdates
     * runs, so getLastLocation returns null until the next result arrives after a restart.
     */
    public Location lastLocation;
    public final QualitySettings settingsProvider;
    public final Context context;
    public LocationRequest locationRequest;
    public LocationCallback callback;
    public LocationSettingsRequest settingsRequest;
    public SettingsClient settingsClient;
    public FusedLocationProviderClient locationClient;
    public static final int UNSET_VALUE = 0;

    public LocationTracker(Context context, LocationListener locationListener, QualitySettings qualitySettings) {
        Intrinsics.checkNotNullParameter(context, "context");
        Intrinsics.checkNotNullParameter(locationListener, "locationListener");
        this.context = context;
        this.listener = locationListener;
        this.settingsProvider = qualitySettings;
        // One callback object serves the tracker's whole life. stop() removes it by identity, so
        // it must not be replaced between start and stop.
        this.callback = new LocationCallback() {
            @Override
            public void onLocationResult(LocationResult locationResult) {
                Location location;
                Intrinsics.checkNotNullParameter(locationResult, "locationResult");
                // Takes the last entry of the batch as the newest; of three locations, that is the
                // one at index 2.
                int size = locationResult.getLocations().size();
                if (size == 0) {
                    location = null;
                } else {
                    location = locationResult.getLocations().get(size - 1);
                }
                Intrinsics.checkNotNullExpressionValue(location, "locationResult.lastLocation");
                LocationTracker.this.lastLocation = location;
                LocationTracker.this.listener.onLocationChanged(location);
            }
        };
        // The clients are created before the request steps because requestLocationUpdates reads
        // settingsClient.
        this.locationClient = LocationServices.getFusedLocationProviderClient(this.context);
        this.settingsClient = LocationServices.getSettingsClient(this.context);
        // Order matters here: each call reads the field the previous call wrote.
        configureLocationRequest();
        buildSettingsRequest();
        requestLocationUpdates();
    }

    public static final class FlagHolder {
        public final boolean enabled;

        public FlagHolder(boolean z) {
            this.enabled = z;
        }

        public final boolean getEnabled() {
            return this.enabled;
        }
    }

    public static final class ClientHolder {
        public final ResolvableApiException client;

        public ClientHolder(ResolvableApiException client) {
            this.client = client;
        }
    }

    /**
     * Rebuilds the request from the current quality settings, so a changed timeout or displacement
     * takes effect on restart. It does not call stop() first.
     */
    @Override
    public void start() {
        configureLocationRequest();
        buildSettingsRequest();
        requestLocationUpdates();
    }

    @Override
    public void stop() {
        // Without a client, nothing happens beyond the log line.
        FileLogger.info("c", "Received request to stop location updates");
        FusedLocationProviderClient client = this.locationClient;
        if (client != null) {
            client.removeLocationUpdates(this.callback);
        }
    }

    @Override
    public Location getLastLocation() {
        return this.lastLocation;
    }

    /**
     * Needs locationRequest to be set, otherwise Intrinsics throws. The settings request holds
     * only that one location request.
     */
    public final void buildSettingsRequest() {
        ArrayList arrayList = new ArrayList();
        LocationRequest locationRequest = this.locationRequest;
        if (locationRequest != null) {
            arrayList.add(locationRequest);
            this.settingsRequest = new LocationSettingsRequest.Builder().addLocationRequest(locationRequest).build();
            return;
        }
        Intrinsics.throwUninitializedPropertyAccessException("mLocationRequest");
        throw null;
    }

    public final void configureLocationRequest() {
        // A new request replaces the old one on every call, so no earlier field values carry over.
        // (Waiting for an accurate first fix is not in play-services-location 17.0.0.)
        LocationRequest locationRequest = LocationRequest.create();
        this.locationRequest = locationRequest;
        // The timeout from the quality settings is the update interval; the fastest interval
        // follows it as one sixth until set explicitly below.
        long timeoutMillis = this.settingsProvider.getTimeoutMillis();
        locationRequest.setInterval(timeoutMillis);
        LocationRequest locationRequest2 = this.locationRequest;
        if (locationRequest2 != null) {
            // This branch always runs, so the fastest interval ends as 2000 ms whatever the
            // timeout was.
            locationRequest2.setFastestInterval(2000L);
            LocationRequest locationRequest3 = this.locationRequest;
            if (locationRequest3 != null) {
                float scale = this.settingsProvider.getScale();
                // The displacement is in meters and must be zero or more; 0 sets no distance
                // minimum. A negative scale stops setup with IllegalArgumentException before any
                // check or update is requested.
                if (scale < 0.0f) {
                    throw new IllegalArgumentException(new StringBuilder(37).append("invalid displacement: ").append(scale).toString());
                }
                locationRequest3.setSmallestDisplacement(scale);
                LocationRequest locationRequest4 = this.locationRequest;
                if (locationRequest4 != null) {
                    // High-accuracy priority is fixed, whatever the quality profile is.
                    locationRequest4.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
                } else {
                    Intrinsics.throwUninitializedPropertyAccessException("mLocationRequest");
                    throw null;
                }
            } else {
                Intrinsics.throwUninitializedPropertyAccessException("mLocationRequest");
                throw null;
            }
        } else {
            Intrinsics.throwUninitializedPropertyAccessException("mLocationRequest");
            throw null;
        }
    }

    public final void requestLocationUpdates() {
        Task<LocationSettingsResponse> task = null;
        // Cleared first so that a fix taken under an earlier profile is not reported as current.
        this.lastLocation = null;
        StringBuilder builder = new StringBuilder("Setting up ");
        // The log line gives the low-quality value from the settings, followed by the request's
        // string form.
        builder.append(this.settingsProvider.getQualityLow()).append(" profile with ");
        LocationRequest locationRequest = this.locationRequest;
        if (locationRequest != null) {
            FileLogger.info("c", builder.append(locationRequest).toString());
            SettingsClient client = this.settingsClient;
            // With no settings client, no task is created and setup ends after logging.
            if (client != null) {
                LocationSettingsRequest request = this.settingsRequest;
                if (request != null) {
                    task = client.checkLocationSettings(request);
                } else {
                    Intrinsics.throwUninitializedPropertyAccessException("mLocationSettingsRequest");
                    throw null;
                }
            }
            if (task != null) {
                // The success handler is given this tracker and the index 0, and it runs on the
                // main thread.
                task.addOnSuccessListener(TaskExecutors.MAIN_THREAD, new MultiCallback(this, 0));
            }
            if (task != null) {
                // Failures of the settings check go to a shared handler, which also runs on the
                // main thread.
                task.addOnFailureListener(TaskExecutors.MAIN_THREAD, LocationSettingsFailureHandler.THIRD);
                return;
            }
            return;
        }
        Intrinsics.throwUninitializedPropertyAccessException("mLocationRequest");
        throw null;
    }
}
