package com.dornefen.ptt;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import app.status.AppStatus;
import app.ui.MapFragment;

import com.google.android.gms.maps.SupportMapFragment;
import com.tigoptt.ptt.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** As far as Robolectric shows it: the map tab opens with its map (no Play services app runs here). */
@RunWith(RobolectricTestRunner.class)
public class MapTabTest {

    @Test
    public void theMapTabOpensWithItsMap() throws Exception {
        Session s = new Session();
        AppStatus.setState(3); // a device with Google location services
        s.loginScreen();
        s.lib().getSettings().setBool(83, true);
        s.signIn("alice", "secret");

        MapFragment map = (MapFragment) Chats.openTab(s.activity, R.string.MainCall_Map);
        assertNotNull(map.getView());
        assertTrue(map.getChildFragmentManager().findFragmentById(R.id.map) instanceof SupportMapFragment);
        s.end();
    }
}
