package com.dornefen.ptt.talk;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.MotionEvent;

import com.dornefen.ptt.Session;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The floor is released when the app leaves the foreground, unless a button latched it. */
@RunWith(RobolectricTestRunner.class)
public class ForegroundTest extends CallWithBob {
    @Test
    public void leavingTheForegroundReleasesTheFloorUnlessLatched() throws Exception {
        touch(MotionEvent.ACTION_DOWN, 1);
        taken();
        s.activity.onWindowFocusChanged(false);
        idle();
        assertFalse(s.service.get().floorHeld);

        // latched on by a toggle button, the floor stays when the app goes to the background
        s.activity.onWindowFocusChanged(true);
        s.app.sendBroadcast(new Intent("cn.ruggear.customkey.MyAction"));
        taken();
        s.activity.onWindowFocusChanged(false);
        Session.settle();
        assertTrue(s.service.get().floorHeld);
    }
}
