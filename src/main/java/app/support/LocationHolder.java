/*
 * Bundles a Context and a LocationManager with a mutable LocationState record holding an enabled
 * flag and a last update time; nothing in this class assigns the static instance field.
 */
package app.support;

import android.content.Context;
import android.location.LocationManager;

public class LocationHolder {
   public static LocationHolder instance;
   public final Context context;
   public final LocationHolder.LocationState state = new LocationHolder.LocationState();
   public final LocationManager locationManager;

   public LocationHolder(Context context, LocationManager locationManager) {
      this.context = context;
      this.locationManager = locationManager;
   }

   public static class LocationState {
      public boolean enabled;
      public long lastUpdate;
   }
}
