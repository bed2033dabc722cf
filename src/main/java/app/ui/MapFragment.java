/*
 * Shows a Google map with a marker for the device's own location and for each user whose presence
 * carries a valid location, with the icon chosen by presence state. The map handle is requested
 * asynchronously in onCreateView and cleared in onDestroyView, and drawing and camera moves are
 * skipped while it is null. A broadcast receiver, registered in onResume and unregistered in
 * onPause, redraws on native and own-location events, recenters on show-position requests, and
 * closes the host when the SIP service reports failure. D-pad keys pan the camera, and the options
 * menu switches between normal and satellite map types.
 */
package app.ui;

import android.content.Intent;
import android.location.Location;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import app.attachment.BroadcastReceiverHelper;
import app.attachment.FileLogger;
import app.status.AppStatus;

import com.dornefen.ptt.DornefenPushToTalk;
import com.dornefen.ptt.PTTActivity;
import com.dornefen.ptt.PttpLib;
import com.dornefen.ptt.PttpModuleJNI;
import com.dornefen.ptt.PttpPresenceLocation;
import com.dornefen.ptt.PttpUser;
import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.tigoptt.ptt.R;

public class MapFragment extends PTTFragment {

    /**
     * Each icon is built once, when MarkerIcons is first used; in this class that happens only
     * inside updateMap, after the map handle is non-null.
     */
    public static class MarkerIcons {

        public static final BitmapDescriptor myLocationIcon =
                BitmapDescriptorFactory.fromResource(R.drawable.mylocation);
        public static final BitmapDescriptor onlineIcon =
                BitmapDescriptorFactory.fromResource(R.drawable.status_online);
        public static final BitmapDescriptor dndIcon =
                BitmapDescriptorFactory.fromResource(R.drawable.status_dnd);
        public static final BitmapDescriptor emergencyIcon =
                BitmapDescriptorFactory.fromResource(R.drawable.notification_status_emergency_red);
        public static final BitmapDescriptor offlineIcon =
                BitmapDescriptorFactory.fromResource(R.drawable.status_offline);

    }

    public static final int requestCode = 0;

    public GoogleMap map = null;
    /**
     * Position from the last show-position request; updateMap opens the info window of a marker
     * placed exactly here and recenters on it.
     */
    public LatLng lastPosition;

    /**
     * Listens at priority 1 for two native events named by pttp_event_to_str, own-location
     * changes, SIP service state changes and show-position requests.
     */
    public final BroadcastReceiverHelper receiver = new BroadcastReceiverHelper() {

        {
            filter.setPriority(1);

            filter.addAction(PttpModuleJNI.pttp_event_to_str(18));
            filter.addAction(PttpModuleJNI.pttp_event_to_str(19));
            filter.addAction("com.dornefen.ptt.intent.action.MY_LOCATION_CHANGED");
            filter.addAction("com.dornefen.ptt.intent.action.SIP_SERVICE_STATE_CHANGED");
            filter.addAction("com.dornefen.ptt.intent.action.SHOW_POSITION");
        }

        @Override
        public void onReceive2(Intent intent) {
        String action = intent.getAction();
        FileLogger.debug("MapFragment", "handleBroadcast (): received action " + action);
        // Both native events and own-location changes rebuild every marker.
        if (PttpModuleJNI.pttp_event_to_str(18).equals(action) || PttpModuleJNI.pttp_event_to_str(19).equals(action)) {
            updateMap();
        }
        else if ("com.dornefen.ptt.intent.action.MY_LOCATION_CHANGED".equals(action)) {
            updateMap();
        }
        else if ("com.dornefen.ptt.intent.action.SIP_SERVICE_STATE_CHANGED".equals(action)) {
            // A missing state extra defaults to 0 before the native layer is asked whether the
            // state is a failure; a failure finishes the host.
            if (PttpModuleJNI.PttpSipState_isFailure(intent.getIntExtra("com.dornefen.ptt.intent.extra.SERVICE_STATE", 0))) {
                finishHost();
            }
        }
        else if ("com.dornefen.ptt.intent.action.SHOW_POSITION".equals(action)) {
            Location location = (Location) intent.getParcelableExtra("com.dornefen.ptt.map.activity.extra.DEFAULT_POSITON");
            // A missing Location leaves lastPosition null; otherwise the camera jumps to it at
            // zoom 15, and later redraws highlight the marker there.
            lastPosition = location == null ? null : new LatLng(location.getLatitude(), location.getLongitude());
            moveCamera(lastPosition, 15);
        }
        }
    };

    /**
     * This does nothing until the map is ready.
     */
    public final void moveCamera(LatLng position, int zoomLevel) {
        FileLogger.debug("MapFragment", String.format("moveCamera: %s  %s", map, position));
        if (map != null) {
            // Zoom arrives as an int and is widened to float, so fractional zoom levels cannot be
            // requested through this method.
            float newlevel = (float) zoomLevel;
            CameraUpdate cameraUpdate = CameraUpdateFactory.newLatLngZoom(position, newlevel);
            map.moveCamera(cameraUpdate);
        }

    }

    public final void updateMap() {
        FileLogger.debug("MapFragment", "updateMap: " + map);
        if (map != null) {
            // Clearing removes all markers, so each call rebuilds the full set instead of stacking
            // duplicates.
            map.clear();

            // Markers are drawn only while the service is set; without it the map stays empty
            // apart from recentering.
            if (pttService != null) {
                PttpLib pttpLib = PttpLib.Companion.getInstance(getAppContext());
                Location location = pttpLib.getLocation();
                if (location != null) {
                    double latitude = location.getLatitude();
                    double longitude = location.getLongitude();

                    LatLng myPosition = new LatLng(latitude, longitude);
                    GoogleMap handle = map;
                    MarkerOptions markerOptions = new MarkerOptions();
                    markerOptions.position(myPosition);
                    markerOptions.title(getString(R.string.MapActivity_me));
                    markerOptions.icon(MarkerIcons.myLocationIcon);
                    Marker marker = handle.addMarker(markerOptions);

                    // LatLng equality is exact, so the info window opens only when the marker sits
                    // on the very coordinates of lastPosition.
                    if (myPosition.equals(lastPosition)) {
                        marker.showInfoWindow();
                    }
                }

                for (PttpUser user : pttpLib.getUsers()) {
                    // Users with an invalid location or a presence value of 0 get no marker.
                    if (user.getPresenceLocation().isValid() && user.getPresenceState().getValue() != 0) {
                        // For example, a stored latitude of 48123456 becomes 48.123456 degrees.
                        PttpPresenceLocation loc = user.getPresenceLocation();
                        // presence coordinates are stored in millionths of a degree
                        double latitude = ((double) loc.getLatitudeMicro()) / 1E6D;
                        double longitude = ((double) loc.getLongitudeMicro()) / 1E6D;

                        LatLng myPosition = new LatLng(latitude, longitude);
                        GoogleMap handle = map;
                        MarkerOptions markerOptions = new MarkerOptions();
                        markerOptions.position(myPosition);
                        markerOptions.title(user.getName());

                        // Presence 1 shows offline, 2 do-not-disturb, 4 emergency; any other
                        // non-zero value, such as 3, shows online.
                        switch (user.getPresenceState().getValue()) {
                            case 1:
                                markerOptions.icon(MarkerIcons.offlineIcon);
                                break;
                            case 2:
                                markerOptions.icon(MarkerIcons.dndIcon);
                                break;
                            case 4:
                                markerOptions.icon(MarkerIcons.emergencyIcon);
                                break;
                            default:
                                markerOptions.icon(MarkerIcons.onlineIcon);
                                break;
                        }

                        Marker marker = handle.addMarker(markerOptions);
                        if (myPosition.equals(lastPosition)) {
                            marker.showInfoWindow();
                        }
                    }
                }
            }

            // Recentering runs after the markers are drawn, so the camera ends on the requested
            // position.
            if (lastPosition != null) {
                moveCamera(lastPosition, 15);
            }
        }
    }

    @Override
    public String getSubtitle() {
        return DornefenPushToTalk.getStringById(R.string.Menu_Tab_Map);
    }

    @Override
    public boolean handleKeyUp(int keyCode, KeyEvent event) {

        // Back returns to the call screen and D-pad keys pan; every key is still passed to super,
        // and false is returned in all cases.
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK: {
                PTTActivity activity = getPttActivity();
                if (activity != null) {
                    activity.showCallScreen();
                }
                break;
            }
            case KeyEvent.KEYCODE_DPAD_DOWN:
            case KeyEvent.KEYCODE_DPAD_UP:
            case KeyEvent.KEYCODE_DPAD_LEFT:
            case KeyEvent.KEYCODE_DPAD_RIGHT: {
                if (map != null) {
                    CameraPosition cameraPositionMap = map.getCameraPosition();
                    if (cameraPositionMap != null) {

                        LatLng position = cameraPositionMap.target;
                        if (position != null) {
                            // Each press shifts the camera target by 0.002 degrees; for example, a
                            // latitude of 10.000 becomes 10.002 after UP.
                            switch (keyCode) {
                                case KeyEvent.KEYCODE_DPAD_UP:
                                    position = new LatLng(position.latitude + 2E-3D, position.longitude);
                                    break;
                                case KeyEvent.KEYCODE_DPAD_DOWN:
                                    position = new LatLng(position.latitude - 2E-3D, position.longitude);
                                    break;
                                case KeyEvent.KEYCODE_DPAD_LEFT:
                                    position = new LatLng(position.latitude, position.longitude - 2E-3D);
                                    break;
                                case KeyEvent.KEYCODE_DPAD_RIGHT:
                                    position = new LatLng(position.latitude, position.longitude + 2E-3D);
                                    break;
                            }
                            // The current zoom is truncated to an int, so 14.7 is requested as 14.
                            moveCamera(position, (int) cameraPositionMap.zoom);
                        }
                    }
                }
                break;
            }
        }
        super.handleKeyUp(keyCode, event);
        return false;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        FileLogger.debug("MapFragment", "onCreate");
        // The map layout and options menu are used only when AppStatus returns 3; any other status
        // gets the placeholder layout and no menu.
        if (AppStatus.getStatus(getActivity()) == 3) {
            layoutId = R.layout.map_ptt;
            setHasOptionsMenu(true);
        } else {
            layoutId = R.layout.map_not_available;
            setHasOptionsMenu(false);
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // The menu is emptied before inflating, so repeated calls do not duplicate its items.
        menu.close();
        menu.clear();

        inflater.inflate(R.menu.menu_map, menu);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(this.layoutId, container, false);

        FileLogger.debug("MapFragment", "onCreateView");

        // If inflation yields no view, no map is requested and null is returned.
        if (rootView != null) {
            FileLogger.debug("MapFragment", "setUpMap");
            // The map is requested whenever none is set. onDestroyView clears it, so every new
            // view requests its own map.
            if (map == null) {
                SupportMapFragment supportMapFragment = (SupportMapFragment) getChildFragmentManager().findFragmentById(R.id.map);
                if (supportMapFragment != null) {
                    MapReadyCallback mapReadyCallback = new MapReadyCallback(this);
                    // This must run on the main thread. It throws otherwise.
                    supportMapFragment.getMapAsync(mapReadyCallback);
                }
            }

            return rootView;
        }
        return null;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        GoogleMap googleMap;
        // Map types 1 and 2 are the GoogleMap normal and satellite constants; other items are
        // ignored, and false is returned either way.
        switch (item.getItemId()) {
            case R.id.type_normal: {
                googleMap = map;
                googleMap.getClass();
                googleMap.setMapType(1);
                break;
            }
            case R.id.type_satellite: {
                googleMap = map;
                googleMap.getClass();
                googleMap.setMapType(2);
                break;
            }
        }
        return false;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // After this, updateMap and moveCamera do nothing until a new map handle is set.
        map = null;
    }

    @Override
    public void onPause() {
        super.onPause();
        FileLogger.debug("MapFragment", "onPause");
        // Broadcasts are received only while the fragment is resumed.
        receiver.unregister(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        FileLogger.debug("MapFragment", "onResume");
        receiver.register(this, "MapFragment");

        // Redrawing on resume picks up changes broadcast while the receiver was unregistered.
        updateMap();
    }
}
