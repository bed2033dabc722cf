package com.dornefen.ptt;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;

import app.attachment.FileLogger;
import app.callbacks.LocationSettingsFailureHandler;
import app.click.LocationProvider;
import app.click.MultiCallback;
import app.click.QualitySettings;

import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationResult;

import java.util.ArrayList;

import q4.g_2;

import q5.i_2;
import q5.k_2;
import q5.v;

import r4.n_2;

import kotlin.jvm.internal.Intrinsics;

/**
 * Location source that reports the newest fix to the listener and keeps it for getLastLocation.
 */
public final class LocationTracker implements LocationProvider {
    public final LocationListener listener;
    public Location lastLocation;
    public final QualitySettings settingsProvider;
    public final Context context;
    public LocationRequest locationRequest;
    public i5.b_2 callback;
    public i5.d_2 settingsRequest;
    public i5.h_2 settingsClient;
    public i5.a_2 locationClient;
    public static final int UNSET_VALUE = 0;

    public LocationTracker(Context context, LocationListener locationListener, QualitySettings qualitySettings) {
        Intrinsics.checkNotNullParameter(context, "context");
        Intrinsics.checkNotNullParameter(locationListener, "locationListener");
        this.context = context;
        this.listener = locationListener;
        this.settingsProvider = qualitySettings;
        this.callback = new i5.b_2() {
            @Override
            public void a(LocationResult locationResult) {
                Location location;
                Intrinsics.checkNotNullParameter(locationResult, "locationResult");
                int size = locationResult.d.size();
                if (size == 0) {
                    location = null;
                } else {
                    location = locationResult.d.get(size - 1);
                }
                Intrinsics.checkNotNullExpressionValue(location, "locationResult.lastLocation");
                LocationTracker.this.lastLocation = location;
                LocationTracker.this.listener.onLocationChanged(location);
            }
        };
        this.locationClient = new i5.a_2(this.context);
        this.settingsClient = new i5.h_2(this.context);
        // Order matters. buildSettingsRequest needs the request from configureLocationRequest, and
        // requestLocationUpdates needs both.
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
        public final g_2 client;

        public ClientHolder(g_2 client) {
            this.client = client;
        }
    }

    @Override
    public void start() {
        // Rebuilds the request and settings from scratch, so changed quality settings take effect
        // on each start.
        configureLocationRequest();
        buildSettingsRequest();
        requestLocationUpdates();
    }

    @Override
    public void stop() {
        FileLogger.info("c", "Received request to stop location updates");
        i5.a_2 client = this.locationClient;
        if (client != null) {
            // Only removes the callback. lastLocation keeps its last value.
            client.c(this.callback);
        }
    }

    @Override
    public Location getLastLocation() {
        return this.lastLocation;
    }

    /**
     * Must run after configureLocationRequest. Otherwise locationRequest is null and this throws.
     */
    public final void buildSettingsRequest() {
        ArrayList arrayList = new ArrayList();
        LocationRequest locationRequest = this.locationRequest;
        if (locationRequest != null) {
            arrayList.add(locationRequest);
            this.settingsRequest = new i5.d_2(arrayList, false, false, null);
            return;
        }
        Intrinsics.throwUninitializedPropertyAccessException("mLocationRequest");
        throw null;
    }

    public final void configureLocationRequest() {
        // A new request replaces the old one on every call, so no earlier field values carry over.
        LocationRequest locationRequest = new LocationRequest();
        locationRequest.l = true;
        this.locationRequest = locationRequest;
        // The timeout from the quality settings goes into e.
        long timeoutMillis = this.settingsProvider.getTimeoutMillis();
        LocationRequest.d(timeoutMillis);
        locationRequest.e = timeoutMillis;
        // If g is not already set, f becomes one sixth of the timeout. For example, 12000 ms gives
        // 2000 ms.
        if (!locationRequest.g) {
            double d = (double) timeoutMillis;
            Double.isNaN(d);
            Double.isNaN(d);
            locationRequest.f = (long) (d / 6.0d);
        }
        LocationRequest locationRequest2 = this.locationRequest;
        if (locationRequest2 != null) {
            // This branch always runs, so f ends as 2000 whatever the timeout was, and g is set to
            // true.
            LocationRequest.d(2000L);
            locationRequest2.g = true;
            locationRequest2.f = 2000L;
            LocationRequest locationRequest3 = this.locationRequest;
            if (locationRequest3 != null) {
                float scale = this.settingsProvider.getScale();
                // A negative scale is rejected with IllegalArgumentException. Zero is accepted.
                if (scale < 0.0f) {
                    throw new IllegalArgumentException(new StringBuilder(37).append("invalid displacement: ").append(scale).toString());
                }
                locationRequest3.j = scale;
                LocationRequest locationRequest4 = this.locationRequest;
                if (locationRequest4 != null) {
                    locationRequest4.d = 100;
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
        i_2 task = null;
        // Cleared first, so getLastLocation returns null until a new fix arrives after a restart.
        this.lastLocation = null;
        StringBuilder builder = new StringBuilder("Setting up ");
        builder.append(this.settingsProvider.getQualityLow()).append(" profile with ");
        LocationRequest locationRequest = this.locationRequest;
        if (locationRequest != null) {
            FileLogger.info("c", builder.append(locationRequest).toString());
            q4.c_2 client = this.settingsClient;
            // With no settings client the task stays null and no success or failure handler is
            // attached.
            if (client != null) {
                i5.d_2 request = this.settingsRequest;
                // Needs buildSettingsRequest to have run. A null settings request throws.
                if (request != null) {
                    n_2.a_2 callBuilder = new n_2.a_2();
                    callBuilder.a = new g4.e_2(request);
                    // This fixed code is set on the call builder before it is built.
                    callBuilder.d = 2426;
                    task = client.b(0, callBuilder.a());
                } else {
                    Intrinsics.throwUninitializedPropertyAccessException("mLocationSettingsRequest");
                    throw null;
                }
            }
            if (task != null) {
                ((v) task).c(k_2.a, new MultiCallback(this, 0));
            }
            if (task != null) {
                ((v) task).b(k_2.a, LocationSettingsFailureHandler.THIRD);
                return;
            }
            return;
        }
        Intrinsics.throwUninitializedPropertyAccessException("mLocationRequest");
        throw null;
    }
}
