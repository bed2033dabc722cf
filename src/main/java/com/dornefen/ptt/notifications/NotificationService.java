/*
 * Runs on the IntentService worker thread for notification taps and inline replies. Reply results
 * come from RemoteInput on API 20 and up, from the intent's clip data on API 16–19, and are absent
 * below that. Without results or without a SIP connection, it cancels the notification and opens
 * PTTActivity with the notification extras. Otherwise it sends the reply as an instant message to
 * the sender or the group, then posts a notification saying the reply was sent.
 */
package com.dornefen.ptt.notifications;

import android.app.IntentService;
import android.app.RemoteInput;
import android.content.ClipData;
import android.content.ClipDescription;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;

import com.dornefen.ptt.PTTActivity;
import com.dornefen.ptt.PttpContact;
import com.dornefen.ptt.PttpIm;
import com.dornefen.ptt.PttpMessage;
import com.dornefen.ptt.PttpModuleJNI;
import com.dornefen.ptt.PttpLib;
import com.dornefen.ptt.PttpTextMessage;
import com.tigoptt.ptt.R;

import compat.NotificationCanceller;

import java.util.Arrays;

import app.call.MessageNotifier;

import app.attachment.FileLogger;
import app.attachment.IconFactory;

public class NotificationService extends IntentService {
    public NotificationService() {
        super("NotificationService");
    }

    @Override  // android.app.IntentService
    public void onHandleIntent(Intent intent) {
        Intent launchIntent;
        Bundle bundle;
        NotificationCanceller notificationCanceller = new NotificationCanceller(this);
        String action = intent.getAction();
        Bundle messageData = intent.getExtras();
        PttpLib session = PttpLib.Companion.getInstance(this.getBaseContext());
        // Picks the results source by API level; below 16 results stay null, so the code always
        // takes the open-the-app path.
        Bundle results = Build.VERSION.SDK_INT >= 20 ? RemoteInput.getResultsFromIntent(intent) : (Build.VERSION.SDK_INT < 16 ? null : getResultsFromIntentViaClipData(intent));
        FileLogger.debug("NotificationService", "onHandleIntent " + intent.getAction());
        // A reply is only sent when there is reply input and SIP is connected; any other case
        // falls back to opening the activity.
        if(results == null || !session.isSipConnected()) {
            Intent intent1 = new Intent(this, PTTActivity.class);
            // An ACTION_CALLBACK tap opens the activity with action "CALLBACK"; every other action
            // opens it with "MESSAGES".
            intent1.setAction("ACTION_CALLBACK".equals(action) ? "CALLBACK" : "MESSAGES");
            if(messageData != null) {
                intent1.putExtras(messageData);
                // Cancels the notification whose id is carried in the extras; Bundle.getInt gives
                // 0 when the key is missing.
                notificationCanceller.cancel(messageData.getInt("id"));
            }
            else {
                // With no extras there is no notification id, so the fixed id 1000 is cancelled
                // instead.
                notificationCanceller.cancel(1000);
            }
            // 0x10000000 is Intent.FLAG_ACTIVITY_NEW_TASK, which startActivity needs when called
            // from a Service context.
            intent1.addFlags(0x10000000);
            this.startActivity(intent1);
            return;
        }
        // The reply text may be null if the results lack this key; it is passed through unchecked.
        String remoteText = results.getString("REPLY_TEXT_KEY");
        String senderName = "";
        String groupName = "";
        if(messageData != null) {
            notificationCanceller.cancel(messageData.getInt("id"));
            senderName = messageData.getString("EXTRA_SENDER_NAME");
            groupName = messageData.getString("EXTRA_GROUP_NAME");
            // The reply is stored in the extras and copied into a new intent, then read back from
            // that copy together with the remote and group URIs.
            messageData.putString("EXTRA_MESSAGE_TEXT", remoteText);
            launchIntent = new Intent();
            launchIntent.putExtras(messageData);
            bundle = launchIntent.getExtras();
            if(bundle != null) {
                String messageText = bundle.getString("EXTRA_MESSAGE_TEXT");
                String remoteUri = bundle.getString("EXTRA_REMOTE_URI");
                String groupUri = bundle.getString("EXTRA_GROUP_URI");
                Object[] formatArgs = {messageText, remoteUri, groupUri};
                String logMessage = String.format("sendTextMessage(%s, %s, %s)", Arrays.copyOf(formatArgs, formatArgs.length));
                FileLogger.debug("PttpLib", logMessage);
                PttpIm im = session.getIm();
                PttpContact contact = new PttpContact(remoteUri);
                // A missing or empty group URI sends a direct message to the remote contact;
                // otherwise a group message carrying the group URI is built. Either way nothing is
                // sent when the session has no IM object.
                if(groupUri == null || groupUri.length() <= 0) {
                    if(im != null) {
                        PttpTextMessage message = new PttpTextMessage(PttpModuleJNI.new_PttpTextMessage__SWIG_1(PttpContact.getCPtr(contact),
                                contact, messageText), true);
                        PttpModuleJNI.PttpIm_send(im.cPtr, im, PttpMessage.getCPtr(message), message);
                    }
                }
                else if(im != null) {
                    PttpTextMessage message = new PttpTextMessage(PttpModuleJNI.new_PttpTextMessage__SWIG_3(PttpContact.getCPtr(contact),
                            contact, groupUri, messageText), true);
                    PttpModuleJNI.PttpIm_send(im.cPtr, im, PttpMessage.getCPtr(message), message);
                }
            }
        }
        // Falls back to the sender name for the confirmation text; with no extras both names stay
        // "", so the name slot is formatted empty.
        if(groupName == null || groupName.isEmpty()) {
            groupName = senderName;
        }
        Object[] replyArgs = {groupName};
        // Fills the localized ReplySent template with the group or sender name, for example "Team"
        // when the group name is "Team".
        String replySent = String.format(this.getApplicationContext().getString(R.string.MessagesNotification_ReplySent), Arrays.copyOf(replyArgs, replyArgs.length));
        new MessageNotifier().showNotification("", replySent, IconFactory.getNotificationIconRes(1), 1, null);
    }

    /**
     * Reads inline-reply results from clip data on API 16–19. It requires the MIME type
     * "text/vnd.android.intent" and the label "android.remoteinput.results", and it takes the
     * bundle stored under "android.remoteinput.resultsData" in the first clip item's intent. It
     * returns null when there is no clip data or the description does not match.
     */
    private final Bundle getResultsFromIntentViaClipData(Intent intent) {
        ClipData clipData = intent.getClipData();
        Intent intent1 = null;
        if(clipData != null) {
            ClipDescription resultsDescription = clipData.getDescription();
            if(resultsDescription.hasMimeType("text/vnd.android.intent") && resultsDescription.getLabel().toString().contentEquals("android.remoteinput.results")) {
                intent1 = clipData.getItemAt(0).getIntent();
            }
        }
        if(intent1 == null) {
            return null;
        }
        return (Bundle) intent1.getExtras().getParcelable("android.remoteinput.resultsData");
    }
}
