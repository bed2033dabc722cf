package app.ui;

import android.os.RemoteException;

import app.attachment.FileLogger;
import app.mapcallback.OnMapReadyListener;
import app.mapdelegate.MapDelegate;
import app.maps.MapController;
import app.permission.Permissions;
import app.remote.RemoteCallException;

/**
 * Stores the map on the fragment, then enables the location layer and updates the map, but only if
 * a location permission is held.
 */
public final class MapReadyCallback implements OnMapReadyListener {
    public final MapFragment fragment;

    public MapReadyCallback(MapFragment mapFragment) {
        this.fragment = mapFragment;
    }

    @Override
    public final void onMapReady(MapController map) {
        MapFragment mapFragment = this.fragment;
        int i = MapFragment.requestCode;
        mapFragment.getClass();
        FileLogger.debug("MapFragment", "onMapReady");
        mapFragment.map = map;
        // Both checks nonzero means neither fine nor coarse location is held. The map stays
        // stored, but the location layer and updateMap are skipped.
        if (Permissions.check(mapFragment.getApplicationContext(), "android.permission.ACCESS_FINE_LOCATION") != 0) {
            if (Permissions.check(mapFragment.getApplicationContext(), "android.permission.ACCESS_COARSE_LOCATION") != 0) {
                return;
            }
        }
        MapController currentMap = mapFragment.map;
        currentMap.getClass();
        try {
            ((MapDelegate) currentMap.delegate).setLocationEnabled(true);
        } catch (RemoteException e) {
            // Rethrown unchecked, so updateMap is not reached.
            throw new RemoteCallException(e);
        }
        mapFragment.updateMap();
    }
}
