package com.dornefen.ptt.talk;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.view.MotionEvent;

import com.dornefen.ptt.PttpTalkburstGrantedEvent;
import com.dornefen.ptt.PttpTalkburstTakenEvent;
import com.dornefen.ptt.Session;
import com.dornefen.ptt.pttp;
import com.tigoptt.ptt.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Talking with the on-screen PTT button; the status notification while talking. */
@RunWith(RobolectricTestRunner.class)
public class ScreenButtonTest extends CallWithBob {
    private CharSequence statusText() {
        return shadowOf(s.service.get()).getLastForegroundNotification().extras.getCharSequence(Notification.EXTRA_TEXT);
    }

    @Test
    public void pressingTheButtonTakesTheFloorAndTheNotificationSaysTalking() throws Exception {
        String talking = s.app.getString(R.string.status_notif_talking_in_private);
        touch(MotionEvent.ACTION_DOWN, 1);
        taken();
        Session.waitUntil(() -> talking.contentEquals(statusText()));
        touch(MotionEvent.ACTION_UP, 1);
        idle();
        Session.waitUntil(() -> !talking.contentEquals(statusText()));
        // a small move on the button keeps the floor; sliding off the button releases too
        touch(MotionEvent.ACTION_DOWN, 1);
        taken();
        touch(MotionEvent.ACTION_MOVE, 20);
        Session.settle();
        assertTrue(lastAtBob() instanceof PttpTalkburstTakenEvent);
        touch(MotionEvent.ACTION_MOVE, -50);
        idle();
        // a press while bob holds the floor is denied; the button still works once bob lets go
        pttp.talkRequest(bob.core, pttp.getRef(bob.core));
        Session.waitUntil(() -> lastAtBob() instanceof PttpTalkburstGrantedEvent);
        touch(MotionEvent.ACTION_DOWN, 1);
        Session.settle();
        touch(MotionEvent.ACTION_UP, 1);
        pttp.talkStop(bob.core, pttp.getRef(bob.core));
        idle();
        touch(MotionEvent.ACTION_DOWN, 1);
        taken();
    }
}
