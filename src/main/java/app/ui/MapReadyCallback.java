/*
 * Receives the Google map once it is ready and stores it on the MapFragment. It turns on the
 * my-location layer and calls updateMap only when fine or coarse location permission is granted.
 * Without either permission it returns right after storing the map.
 */
package app.ui;

import androidx.core.content.ContextCompat;

import app.attachment.FileLogger;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;

public final class MapReadyCallback implements OnMapReadyCallback {
    public final MapFragment fragment;

    public MapReadyCallback(MapFragment mapFragment) {
        this.fragment = mapFragment;
    }

    @Override
    public final void onMapReady(GoogleMap map) {
        MapFragment mapFragment = this.fragment;
        int i = MapFragment.requestCode;
        mapFragment.getClass();
        FileLogger.debug("MapFragment", "onMapReady");
        mapFragment.map = map;
        // checkSelfPermission returns 0, PERMISSION_GRANTED, when a permission is held. A
        // coarse-only grant is therefore enough to continue.
        if (ContextCompat.checkSelfPermission(mapFragment.getAppContext(), "android.permission.ACCESS_FINE_LOCATION") != 0) {
            if (ContextCompat.checkSelfPermission(mapFragment.getAppContext(), "android.permission.ACCESS_COARSE_LOCATION") != 0) {
                return;
            }
        }
        GoogleMap currentMap = mapFragment.map;
        currentMap.getClass();
        currentMap.setMyLocationEnabled(true);
        mapFragment.updateMap();
    }
}
