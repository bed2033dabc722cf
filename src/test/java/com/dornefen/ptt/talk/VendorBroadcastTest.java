package com.dornefen.ptt.talk;

import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.dornefen.ptt.PttpTalkburstTakenEvent;
import com.dornefen.ptt.Session;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Talking with the PTT keys of vendor devices, which the system sends as broadcasts. */
@RunWith(RobolectricTestRunner.class)
public class VendorBroadcastTest extends CallWithBob {
    private void send(String action) {
        s.app.sendBroadcast(new Intent(action));
    }

    @Test
    public void vendorPttBroadcastsTakeAndReleaseTheFloor() throws Exception {
        // hold to talk: down, up
        send("com.android.ptt.down");
        taken();
        send("com.android.ptt.up");
        idle();
        // a toggle key: press on, press off
        send("cn.ruggear.customkey.MyAction");
        taken();
        send("cn.ruggear.customkey.MyAction");
        idle();
        // latch mode (PTT_SINGLE_PRESS): the first press holds the floor past its release, the next ends it
        s.lib().getPreferences().preferences.edit().putBoolean("PTT_SINGLE_PRESS", true).commit();
        send("com.sonim.intent.action.PTT_KEY_DOWN");
        taken();
        send("com.sonim.intent.action.PTT_KEY_UP");
        Session.settle();
        assertTrue(lastAtBob() instanceof PttpTalkburstTakenEvent);
        send("com.sonim.intent.action.PTT_KEY_DOWN");
        idle();
    }
}
