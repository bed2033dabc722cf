/*
 * Drives the message notifications end to end, with bob as a second client that messages alice.
 * shown waits for the posted notification with a given text, and action picks one of its buttons
 * by its localized label. runService fires that button's pending intent and then runs
 * NotificationService by hand on the service intent it produced. View must start PTTActivity with
 * the MESSAGES action, and Reply must carry the typed text to bob. Call back, on a call-back
 * request notification, must ring bob once the activity receives the started intent.
 */
package com.dornefen.ptt;

import static com.dornefen.ptt.Session.settle;
import static com.dornefen.ptt.Session.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.RemoteInput;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.dornefen.ptt.notifications.NotificationService;
import com.tigoptt.ptt.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** A message from bob is notified; View opens the chats, Reply answers bob, Call back (on a call-back request) rings him. */
@RunWith(RobolectricTestRunner.class)
public class MessageNotificationTest {

    @Test
    public void viewOpensTheMessagesReplyReachesBobAndCallBackRingsHim() throws Exception {
        Session s = new Session();
        Session.Other bob = Chats.signInWithBob(s);
        bob.settings().setString(5, "Bob"); // his nickname
        NotificationManager manager = (NotificationManager) s.app.getSystemService(Context.NOTIFICATION_SERVICE);

        Chats.sendText(bob.core, "sip:alice", "where are you?");
        Notification message = shown(manager, "where are you?");
        // The title must show the nickname set on bob's client above.
        assertEquals("Bob", String.valueOf(message.extras.getCharSequence(Notification.EXTRA_TITLE)));

        runService(s, action(message, R.string.MessagesNotification_ViewButton), null);
        Intent opened = shadowOf(s.app).getNextStartedActivity();
        assertEquals("MESSAGES", opened.getAction());
        assertEquals(PTTActivity.class.getName(), opened.getComponent().getClassName());

        Notification.Action reply = action(message, R.string.MessagesNotification_ReplyButton);
        Intent typed = new Intent();
        Bundle text = new Bundle();
        text.putCharSequence("REPLY_TEXT_KEY", "on my way");
        // addResultsToIntent stores the bundle's values for the action's remote inputs in the
        // fill-in intent; the bundle key has to match the remote input's result key for the text
        // to be carried.
        RemoteInput.addResultsToIntent(reply.getRemoteInputs(), typed, text);
        runService(s, reply, typed);
        waitUntil(() -> bob.saw(PttpMessageReceivedEvent.class));
        PttpMessageList atBob = bob.core.getIm().getUserMessages("sip:alice");
        // Takes the last message in bob's conversation with alice; the false flag is SWIG's
        // memory-ownership flag, so this wrapper does not free the native message.
        assertEquals("on my way", new PttpTextMessage(PttpMessage.getCPtr((PttpMessage) atBob.get(atBob.size() - 1)), false).text());

        Chats.sendCallbackRequest(bob.core, "sip:alice");
        runService(s, action(shown(manager, s.app.getString(R.string.PTTService_UserCallbackReceived)), R.string.MessagesNotification_CallBackButton), null);
        // Call back only starts an activity; bob is rung after the running screen is paused,
        // handed that intent as a new intent and resumed, as Android does for an activity already
        // on top.
        s.screen.pause().newIntent(shadowOf(s.app).getNextStartedActivity()).resume();
        waitUntil(() -> bob.saw(PttpCallIncomingEvent.class));
        s.end();
    }

    /** The notification shown with this text, once it is. */
    private static Notification shown(NotificationManager manager, String text) throws InterruptedException {
        // A one-element array lets the lambda store the match, because captured locals must be
        // effectively final; a later match overwrites an earlier one, so the last matching
        // notification in the list is returned.
        Notification[] found = new Notification[1];
        waitUntil(() -> {
            for (Notification n : shadowOf(manager).getAllNotifications())
                if (text.equals(String.valueOf(n.extras.getCharSequence(Notification.EXTRA_TEXT)))) found[0] = n;
            return found[0] != null;
        });
        return found[0];
    }

    private static Notification.Action action(Notification n, int title) {
        String label = RuntimeEnvironment.getApplication().getString(title);
        // Titles are compared with the app's string resource, so the match follows the current
        // locale; if no button matches, the test fails and names the missing label.
        for (Notification.Action a : n.actions) if (a.title.toString().equals(label)) return a;
        throw new AssertionError("no action " + label);
    }

    /** Fires the action's pending intent and runs the service it starts, as Android runs an IntentService. */
    private static void runService(Session s, Notification.Action action, Intent fillIn) throws Exception {
        // The fill-in intent, which is null for View and Call back, is merged by send into the
        // pending intent's own intent.
        action.actionIntent.send(s.app, 0, fillIn);
        Intent started = shadowOf(s.app).getNextStartedService();
        // Services started by other code also sit in the shadow's queue, so intents are skipped
        // until one names NotificationService.
        while (!NotificationService.class.getName().equals(started.getComponent().getClassName()))
            started = shadowOf(s.app).getNextStartedService();
        // onHandleIntent is called directly on the test thread, in place of the worker thread an
        // IntentService would use; settle then lets the resulting native and main-looper work
        // finish.
        Robolectric.buildService(NotificationService.class, started).create().get().onHandleIntent(started);
        settle();
    }
}
