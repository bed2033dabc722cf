/*
 * Bob's separate core calls alice, and alice answers through the action buttons of the
 * notification on the IncomingCallNotify channel. Reject must end bob's call without a user-status
 * event and remove the notification; Accept must produce that event. A group call that bob leaves
 * before alice answers must leave alice with no calls and no notification. incomingCall polls the
 * shadow notification manager for that channel, and tap fires the action whose title matches a
 * string resource.
 */
package com.dornefen.ptt;

import static com.dornefen.ptt.Session.settle;
import static com.dornefen.ptt.Session.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;

import com.tigoptt.ptt.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The incoming-call notification; a group call ends once its caller leaves unanswered. */
@RunWith(RobolectricTestRunner.class)
public class IncomingCallNotificationTest {

    @Test
    public void rejectEndsBobsCallAndAcceptAnswersIt() throws Exception {
        Session s = new Session();
        s.loginScreen();
        Chats.silentRinger(s.app);
        s.signIn("alice", "secret");
        Session.Other bob = new Session.Other("bob");
        NotificationManager manager = (NotificationManager) s.app.getSystemService(Context.NOTIFICATION_SERVICE);

        Chats.call(bob.core, "sip:alice");
        tap(incomingCall(manager), R.string.IncomingCall_Reject);
        waitUntil(() -> bob.saw(PttpCallEndedEvent.class));
        waitUntil(() -> s.lib().getCalls().isEmpty());
        // Rejecting must not reach bob as an answer, so no user-status event may have arrived.
        assertFalse(bob.saw(PttpCallUserStatusEvent.class));
        waitUntil(() -> shadowOf(manager).getAllNotifications().stream().noneMatch(n -> "IncomingCallNotify".equals(n.getChannelId())));

        Chats.call(bob.core, "sip:alice");
        tap(incomingCall(manager), R.string.IncomingCall_Accept);
        waitUntil(() -> bob.saw(PttpCallUserStatusEvent.class));
        assertEquals(6, s.lib().getCalls().get(0).getState());

        // bob's group call rings alice; once bob leaves it before anyone answers, it ends
        Chats.hangUp(bob.core);
        // The one-to-one call must be gone before the group call starts.
        waitUntil(() -> s.lib().getCalls().isEmpty());
        // The group is registered with both bob's core and alice's before bob calls it.
        Chats.addGroup("sip:team", "Team", bob.core, s.lib().getPttp());
        Chats.callGroup(bob.core, "sip:team", "Team");
        // Only waits for the ring to be posted; nothing answers it.
        incomingCall(manager);
        Chats.hangUp(bob.core);
        waitUntil(() -> s.lib().getCalls().isEmpty());
        waitUntil(() -> shadowOf(manager).getAllNotifications().stream().noneMatch(n -> "IncomingCallNotify".equals(n.getChannelId())));
        s.end();
    }

    private static Notification incomingCall(NotificationManager manager) throws InterruptedException {
        // A one-element array lets the lambda record the match; when several are posted, the last
        // match in the manager's list is returned.
        Notification[] found = new Notification[1];
        waitUntil(() -> {
            for (Notification n : shadowOf(manager).getAllNotifications())
                if ("IncomingCallNotify".equals(n.getChannelId())) found[0] = n;
            return found[0] != null;
        });
        return found[0];
    }

    private static void tap(Notification n, int title) throws Exception {
        String label = RuntimeEnvironment.getApplication().getString(title);
        // Every action whose title equals the label fires; if none matches, nothing is sent.
        for (Notification.Action a : n.actions) if (a.title.toString().equals(label)) a.actionIntent.send();
        settle();
    }
}
