/*
 * Listens for device location on the best available provider and warns the app through EventBus
 * when location is off. The constructor does the setup itself: it checks settings and asks for
 * updates at once, so callers only use start, stop and getLastLocation afterwards. The provider
 * field is set by requestUpdates and then read by getLastLocation, so the last fix comes from the
 * provider that was last chosen. Update interval and distance both come from the QualitySettings
 * profile.
 */
package com.dornefen.ptt

import android.Manifest
import android.annotation.SuppressLint
import android.content.Context
import android.content.pm.PackageManager
import android.location.Location
import android.location.LocationListener
import android.location.LocationManager
import android.os.Build
import android.provider.Settings
import org.greenrobot.eventbus.EventBus
import app.click.LocationProvider
import app.click.QualitySettings
import app.attachment.FileLogger
import androidx.core.content.ContextCompat

class AndroidLocationProvider(val context: Context,
                              val locationListener: LocationListener,
                              val profile: QualitySettings
) : LocationProvider {
    val locationManager: LocationManager
    /**
     * Stays GPS until requestUpdates picks a provider; if location permission is missing, it is
     * never changed.
     */
    var provider: String = LocationManager.GPS_PROVIDER

    init{
        locationManager = context.getSystemService(Context.LOCATION_SERVICE) as LocationManager
        checkLocationSettings()
        // Runs after the settings check, so a LocationDisabledEvent may already be posted before
        // any updates are asked for.
        requestUpdates()
    }//end init.

    override fun start() {
        // Asks for updates again with a fresh provider choice, in case providers were turned on or
        // off since the last request.
        requestUpdates()
    }//end start.

    override fun stop() {
        FileLogger.info("b", "Received request to stop location updates")
        // Removes every request made for this listener, whichever provider was used.
        locationManager.removeUpdates(locationListener)
    }//end stop.

    @SuppressLint("MissingPermission")
    override fun getLastLocation(): Location? {
        // Re-checking here means every read of the last location can post a LocationDisabledEvent
        // if location is off.
        checkLocationSettings()
        return if (ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION)==PackageManager.PERMISSION_GRANTED ||
            ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION)==PackageManager.PERMISSION_GRANTED){
            // Gives null if this provider has no stored fix, even when another provider might have
            // one.
            locationManager.getLastKnownLocation(provider)
        } else {
            null
        }//endif.
    }//end getLastLocation.

    /**
     * Posts a LocationDisabledEvent when location is judged off; nothing is returned, so callers
     * learn the result only through EventBus.
     */
    fun checkLocationSettings() {
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.P){
            // Fetched again rather than using the field; a missing service is treated as location
            // off.
            val locationManager: LocationManager? = context.getSystemService(Context.LOCATION_SERVICE) as LocationManager?
            if (locationManager == null || !locationManager.isLocationEnabled) {
                EventBus.getDefault().post(LocationDisabledEvent())
            }//endif.
        }else{
            // Starts as OFF, so if the setting cannot be read the event is still posted.
            var locationMode = Settings.Secure.LOCATION_MODE_OFF
            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT){
                try {
                    locationMode = Settings.Secure.getInt(context.contentResolver, Settings.Secure.LOCATION_MODE)
                }catch (e: Settings.SettingNotFoundException){
                    e.printStackTrace()
                }//end try catch.
            }else{
                val locationProviders = Settings.Secure.getString(context.contentResolver,
                    Settings.Secure. LOCATION_PROVIDERS_ALLOWED)
                // Turns the allowed-provider list into a mode, for example "network" alone gives
                // BATTERY_SAVING.
                locationMode = when {
                    locationProviders.isEmpty() -> Settings.Secure.LOCATION_MODE_OFF
                    locationProviders.contains(LocationManager.GPS_PROVIDER) && locationProviders.contains(LocationManager.NETWORK_PROVIDER) -> Settings.Secure.LOCATION_MODE_HIGH_ACCURACY
                    locationProviders.contains(LocationManager.GPS_PROVIDER) -> Settings.Secure.LOCATION_MODE_SENSORS_ONLY
                    locationProviders.contains(LocationManager.NETWORK_PROVIDER) -> Settings.Secure.LOCATION_MODE_BATTERY_SAVING
                    else -> Settings.Secure.LOCATION_MODE_OFF
                }//end when.
            }//endif build SDK.
            // Only modes that use GPS count as enabled, so BATTERY_SAVING (network only) still
            // posts the event.
            if (locationMode != Settings.Secure.LOCATION_MODE_HIGH_ACCURACY && locationMode != Settings.Secure.LOCATION_MODE_SENSORS_ONLY) {
                EventBus.getDefault().post(LocationDisabledEvent())
            }//endif location mode
        }//endif build SDK.
    }//end checkLocationSettings.

    @SuppressLint("MissingPermission")
    fun requestUpdates() {
        if(ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED ||
            ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED){
            // Order of preference is GPS, then network, then passive as the fallback when both are
            // off.
            provider = when {
                locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER) -> LocationManager.GPS_PROVIDER
                locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER) -> LocationManager.NETWORK_PROVIDER
                else -> LocationManager.PASSIVE_PROVIDER
            }//end when.
            val distance = profile.getScale()
            val interval = profile.getTimeoutMillis()
            FileLogger.info("b", "Setting up ${profile.getQualityLow()} profile with interval $interval and distance $distance")
            // Uses the field provider just chosen, which getLastLocation later reads as well.
            locationManager.requestLocationUpdates(provider, interval, distance, locationListener)
        }//endif PermissionGranted.

    }//end requestUpdates.

    class LocationDisabledEvent
}//end AndroidLocationProvider.
