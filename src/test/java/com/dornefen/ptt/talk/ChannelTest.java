package com.dornefen.ptt.talk;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.view.KeyEvent;
import android.view.MotionEvent;

import com.dornefen.ptt.PttpUser;
import com.dornefen.ptt.Session;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Changing channel (the active call) from the D-pad and a device broadcast. */
@RunWith(RobolectricTestRunner.class)
public class ChannelTest extends CallWithBob {
    @Test
    public void channelKeysAndBroadcastsMoveTheActiveCall() throws Exception {
        new Session.Other("carol");
        String withBob = s.lib().getActiveCall().getId();
        s.lib().callUser(new PttpUser("sip:carol"));
        Session.waitUntil(() -> s.lib().getCalls().size() == 2 && !withBob.equals(s.lib().getActiveCall().getId()));
        String withCarol = s.lib().getActiveCall().getId();
        // D-pad left on the call list: the previous channel
        s.activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_LEFT));
        Session.waitUntil(() -> withBob.equals(s.lib().getActiveCall().getId()));
        // a channel-next broadcast from the device: the next one
        s.app.sendBroadcast(new Intent("com.ruggear.intent.action.PTT.CHANNEL.next"));
        Session.waitUntil(() -> withCarol.equals(s.lib().getActiveCall().getId()));
        // the floor is then taken in the call with carol, not in the one with bob
        touch(MotionEvent.ACTION_DOWN, 1);
        Session.waitUntil(() -> s.service.get().floorHeld);
        Session.settle();
        assertEquals(withCarol, s.lib().getActiveCall().getId());
        assertEquals(0, bob.events.stream().filter(e -> e instanceof com.dornefen.ptt.PttpTalkburstTakenEvent).count());
    }
}
