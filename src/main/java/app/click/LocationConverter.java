/*
 * Converts between Android Location objects and the native presence location, which stores
 * latitude and longitude as integer millionths of a degree.
 */
package app.click;

import android.location.Location;
import android.os.Build;
import android.os.SystemClock;

import com.dornefen.ptt.PttpModuleJNI;
import com.dornefen.ptt.PttpPresenceLocation;

public final class LocationConverter {

    public static final Location toAndroidLocation(PttpPresenceLocation presLocation) {
        Location androidLocation = new Location("passive");
        final int useGoogleMultiplier = (1000 * 1000);
        double latitude = presLocation.getLatitude();
        double longitude = presLocation.getLongitude();
        // Divides back to degrees, so 48137154 becomes 48.137154; only the coordinates are copied.
        androidLocation.setLatitude(latitude / useGoogleMultiplier);
        androidLocation.setLongitude(longitude / useGoogleMultiplier);
        return androidLocation;
    }

    public static final PttpPresenceLocation toPresenceLocation(Location androidLocation) {
        final int useGoogleMultiplier = (1000 * 1000);
        // The cast truncates toward zero; ±180 degrees scale to ±180000000, which fits in an int.
        int latitude = (int) (androidLocation.getLatitude() * useGoogleMultiplier);
        int longitude = (int) (androidLocation.getLongitude() * useGoogleMultiplier);
        int accuracy = (int) androidLocation.getAccuracy();
        long toboTime = SystemClock.elapsedRealtime();

        long toboMs = toboTime;
        if (Build.VERSION.SDK_INT >= 17) {
            // On API 17 and later, the fix's own elapsed-realtime stamp, in nanoseconds, replaces
            // the conversion time.
            toboMs = androidLocation.getElapsedRealtimeNanos() / 1_000_000;
        }

        float speed = androidLocation.getSpeed();
        // Metres per second to km/h, truncated: 10 m/s gives 36000 / 1000 = 36.
        int speedKmH = (int) ((speed * 3600) / 1000);

        return new PttpPresenceLocation ( PttpModuleJNI.new_PttpPresenceLocation__SWIG_3(
                latitude, longitude, accuracy, androidLocation.getTime(), toboMs, speedKmH), true);
    }
}
