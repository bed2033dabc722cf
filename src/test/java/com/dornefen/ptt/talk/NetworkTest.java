/*
 * Takes the floor, removes the active network and broadcasts the connectivity change, then waits
 * for SIP to drop and checks the foreground notification's title. Restoring the saved network and
 * broadcasting again waits for the reconnect. A new call to bob is then placed and ended from the
 * call list, after which the standard call is set up again and the floor is taken once more.
 */
package com.dornefen.ptt.talk;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.MotionEvent;

import app.ui.CallListFragment;

import com.dornefen.ptt.PttpCallEndedEvent;
import com.dornefen.ptt.PttpCallIncomingEvent;
import com.dornefen.ptt.Session;
import com.tigoptt.ptt.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowConnectivityManager;

/** Losing the network disconnects and says so; its return reconnects and talking works again. */
@RunWith(RobolectricTestRunner.class)
public class NetworkTest extends CallWithBob {
    @Test
    public void networkLossAndReturn() throws Exception {
        ShadowConnectivityManager network = shadowOf(s.app.getSystemService(ConnectivityManager.class));
        // Saved before it is cleared, so the same network info can be restored later.
        NetworkInfo up = s.app.getSystemService(ConnectivityManager.class).getActiveNetworkInfo();
        touch(MotionEvent.ACTION_DOWN, 1); // the network drops while alice holds the floor
        taken();
        network.setActiveNetworkInfo(null);
        s.app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        Session.waitUntil(() -> !s.lib().isSipConnected());
        assertEquals(s.app.getString(R.string.PTTService_Disconnected), shadowOf(s.service.get())
                .getLastForegroundNotification().extras.getCharSequence(Notification.EXTRA_TITLE).toString());

        network.setActiveNetworkInfo(up);
        s.app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        Session.waitUntil(() -> s.lib().isSipConnected());
        // Cleared so the incoming and ended checks below only match events that arrive after the
        // reconnect.
        bob.events.clear();
        s.lib().callUser(new com.dornefen.ptt.PttpUser("sip:bob"));
        Session.waitUntil(() -> bob.saw(PttpCallIncomingEvent.class));
        CallListFragment calls = calls();
        Session.waitUntil(() -> calls.callList.getChildCount() > 0);
        // Ends the call in the first row of the call list through its end button, as a user would.
        calls.callList.getChildAt(0).findViewById(R.id.endcall_button).performClick();
        Session.waitUntil(() -> bob.saw(PttpCallEndedEvent.class));
        // The shared helper calls bob again and waits until the active call reaches state 6,
        // before the floor is tried.
        callBob();
        touch(MotionEvent.ACTION_DOWN, 1);
        taken();
    }
}
