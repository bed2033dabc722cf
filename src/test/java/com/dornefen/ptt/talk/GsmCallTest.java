/*
 * Takes the floor, makes the telephony service report a ringing call and broadcasts the phone
 * state change, then waits until bob sees the floor go idle.
 */
package com.dornefen.ptt.talk;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.telephony.TelephonyManager;
import android.view.MotionEvent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** A ringing phone call releases the floor. */
@RunWith(RobolectricTestRunner.class)
public class GsmCallTest extends CallWithBob {
    @Test
    public void aRingingPhoneCallReleasesTheFloor() throws Exception {
        touch(MotionEvent.ACTION_DOWN, 1);
        taken();
        // The shadow's call state is set before the broadcast, so anything that queries
        // TelephonyManager sees ringing, consistent with the broadcast's extra.
        shadowOf(s.app.getSystemService(TelephonyManager.class)).setCallState(TelephonyManager.CALL_STATE_RINGING, "555");
        s.app.sendBroadcast(new Intent(TelephonyManager.ACTION_PHONE_STATE_CHANGED)
                .putExtra(TelephonyManager.EXTRA_STATE, TelephonyManager.EXTRA_STATE_RINGING));
        idle();
    }
}
