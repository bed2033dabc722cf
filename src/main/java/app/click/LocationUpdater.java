/*
 * Location listener that sends each fix to the PTT server as a presence location while SIP is
 * connected; otherwise it stores the fix in the MDM location table when offline locations are
 * allowed. Either way it then sends a local location-changed broadcast. Provider enable, disable
 * and status changes are only logged.
 */
package app.click;

import android.content.Intent;
import android.location.Location;
import android.location.LocationListener;
import android.os.Bundle;

import app.attachment.FileLogger;
import app.mdm.MdmController;
import app.mdm.MdmState;
import com.dornefen.ptt.PttpModuleJNI;
import com.dornefen.ptt.mdm.db.entity.LocationEntry;
import com.dornefen.ptt.PttpPresenceLocation;
import com.dornefen.ptt.PttpLib;
import com.dornefen.ptt.pttp;

import java.util.concurrent.Executors;

public final class LocationUpdater implements LocationListener {
   public final PttpLib owner;

   public LocationUpdater(PttpLib owner) {
      super();
      this.owner = owner;
   }

   @Override
   public void onLocationChanged(Location data) {
      // A send needs both a SIP connection and a non-null client; when connected with no client
      // the fix is dropped, but the broadcast still goes out.
      if (this.owner.isSipConnected()) {
         pttp client = owner.getPttp();
         if (client != null) {
           // The Android Location is converted into the native presence type, and the JNI call
           // takes the handle pointer, the location's pointer and the location object.
           PttpPresenceLocation locationData = LocationConverter.toPresenceLocation(data);
            PttpModuleJNI.pttp_presence_update_location(NativeHandle.getCPtr(client.handle), PttpPresenceLocation.getCPtr(locationData), locationData);
         }
      } else {
         // Without a connection the location is handed to the MDM controller, if offline locations are allowed
         MdmController controller = owner.mdmController;
         // gpsFlag gates offline storage; when it is false the fix is only logged as discarded.
         if (MdmState.gpsFlag) {
            // The database write runs on a new single-thread executor so it stays off the
            // listener's thread; a fresh executor is created for every offline fix.
            Executors.newSingleThreadExecutor().execute(() -> {
               // The entry stores latitude, longitude, accuracy and the fix time, with 0 as its
               // first argument.
               controller.database.getLocationDao().insert(new LocationEntry(0, data.getLatitude(), data.getLongitude(), data.getAccuracy(), data.getTime()));
               // signal() runs only after the insert, so anything waiting on the notifier sees the
               // new row.
               MdmController.notifier.signal();
            });
         } else {
            FileLogger.debug("MDMController", "location offline disabled");
         }
      }

     // Sent for every fix, whichever branch ran above.
     Intent intent = new Intent("com.dornefen.ptt.intent.action.MY_LOCATION_CHANGED");
      this.owner.sendLocalBroadcast(intent);
   }

   @Override
   public void onProviderDisabled(String provider) {
      FileLogger.info("PttpLib", "Location provider " + provider + " was disabled");
   }

   @Override
   public void onProviderEnabled(String provider) {
      FileLogger.info("PttpLib", "Location provider " + provider + " was enabled");
   }

   @Override
   public void onStatusChanged(String provider, int status, Bundle extras) {
      FileLogger.info("PttpLib", "Location provider " + provider + " status changed to: " + status);
   }
}
