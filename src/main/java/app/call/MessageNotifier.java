/*
 * Turns incoming messages into system notifications and plays a short alert. As a
 * PttpMessageVisitor it is handed text messages, group adverts, callback requests and media
 * messages. Each visit method picks a body text and a priority-based icon, builds an extras bundle
 * with sender, remote and group data, and passes it to showNotification. showNotification picks
 * one of three layouts by API level and by whether extras are present, and attaches view, reply
 * and call-back actions that start NotificationService. It then vibrates or plays the notification
 * sound according to the ringer mode. Per-message ids come from the shared NotificationIds
 * counter, while sender-derived ids group messages from one sender under a single summary.
 */
package app.call;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.media.AudioAttributes;
import android.media.AudioManager;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Vibrator;

import androidx.core.app.NotificationCompat;
import androidx.core.app.RemoteInput;

import com.dornefen.ptt.DornefenPushToTalk;
import com.dornefen.ptt.PttpCallbackRequest;
import com.dornefen.ptt.PttpGroupAdvert;
import com.dornefen.ptt.PttpMediaMessage;
import com.dornefen.ptt.PttpMessage;
import com.dornefen.ptt.PttpMessageVisitor;
import com.dornefen.ptt.PttpModuleJNI;
import com.dornefen.ptt.PttpTextMessage;
import com.dornefen.ptt.PttpLib;
import com.dornefen.ptt.notifications.NotificationService;
import com.tigoptt.ptt.R;

import app.click.PttAudioManager;

import app.attachment.IconFactory;

public class MessageNotifier extends PttpMessageVisitor {

    /**
     * A per-instance flag, not static, so a new notifier registers both channels again on its
     * first API 26+ notification.
     */
    public boolean channelsCreated = false;
    public NotificationManager notificationManager;

    public MessageNotifier() {
        notificationManager = ((NotificationManager) DornefenPushToTalk.instance.getSystemService(Context.NOTIFICATION_SERVICE));
    }

    /**
     * The bundle is copied into every action intent built in showNotification. showNotification
     * also adds an "id" entry and uses EXTRA_GROUP_NAME to decorate the title.
     */
    public Bundle createExtras(PttpMessage message) {
        Bundle extras = new Bundle();
        extras.putString("EXTRA_SENDER_NAME", message.getSender().getName());
        extras.putString("EXTRA_SENDER_URI", message.getSender().getUri());
        extras.putString("EXTRA_REMOTE_URI", message.getRemote().getUri());
        extras.putString("EXTRA_GROUP_URI", message.getGroup().getUri());
        extras.putString("EXTRA_GROUP_NAME", message.getGroup().getName());
        return extras;
    }

    @Override
    public void visitPttpTextMessage(PttpTextMessage message) {
        // Only text messages show their own text. The other visit methods use fixed resource
        // strings. showNotification takes text before sender, while postNotification takes sender
        // first. The priority selects the icon and is passed on, so priority 2 adds the call-back
        // action.
        showNotification(PttpModuleJNI.PttpTextMessage_text(message.swigCPtr, message), message.getSender().getName(), IconFactory.getNotificationIconRes(message.getPriority()), message.getPriority(), createExtras(message));
    }

    @Override
    public void visitPttpGroupAdvert(PttpGroupAdvert advert) {
        Context context = DornefenPushToTalk.instance.getApplicationContext();

        // Group adverts are titled with the advertised group's name rather than the sender.
        postNotification(advert.getAdvertised().getName(), context.getString(R.string.PTTService_GroupAdvertisementReceived),
                IconFactory.getNotificationIconRes(advert.getPriority()), advert.getPriority(), createExtras(advert));
    }

    @Override
    public void visitPttpCallbackRequest(PttpCallbackRequest request) {
        Context context = DornefenPushToTalk.instance.getApplicationContext();

        postNotification(request.getSender().getName(), context.getString(R.string.PTTService_UserCallbackReceived),
                IconFactory.getNotificationIconRes(request.getPriority()), request.getPriority(), createExtras(request));

    }

    @Override
    public void visitPttpMediaMessage(PttpMediaMessage message) {
        Context context = DornefenPushToTalk.instance.getApplicationContext();

        // The MIME type prefix picks the body string: "image/png" gives image received,
        // "video/mp4" gives video received, and anything else gives file received.
        if (message.getMimeType().startsWith("image/")) {
            postNotification(message.getSender().getName(), context.getString(R.string.PTTService_ImageReceived), IconFactory.getNotificationIconRes(message.getPriority()), message.getPriority(), createExtras(message));
        } else if (message.getMimeType().startsWith("video/")) {
            postNotification(message.getSender().getName(), context.getString(R.string.PTTService_VideoReceived), IconFactory.getNotificationIconRes(message.getPriority()), message.getPriority(), createExtras(message));
        } else {
            postNotification(message.getSender().getName(), context.getString(R.string.PTTService_FileReceived), IconFactory.getNotificationIconRes(message.getPriority()), message.getPriority(), createExtras(message));
        }
    }

    /**
     * Returns notId, the id the message notification was posted under. In the single-notification
     * path it equals the sender-derived id. A null extras always leads to the single-notification
     * path, so the two grouped paths can write to extras without a null check.
     */
    public int showNotification(String text, String sender, int icon, int priority, Bundle extras) {
        Context context = DornefenPushToTalk.instance.getApplicationContext();
        PttpLib session = PttpLib.Companion.getInstance(context);

        String senderName;
        // Example: sender "Unit 4" with group name "Dispatch" becomes "Unit 4 (Dispatch)". A
        // missing or empty group name leaves the sender as it is.
        if (extras != null && (senderName = extras.getString("EXTRA_GROUP_NAME")) != null && !senderName.isEmpty()) {
            sender = String.format("%s (%s)", sender, senderName);
        }

        // 1 = view, 2 = reply, 4 = call back
        int actionFlags = session.isSetting79Enabled() ? 3 : 1;

        // Example: with isSetting79Enabled true and priority 2, the flags become 3 | 4 = 7, so
        // view, reply and call back are offered wherever the path supports them. Bit 1 is set in
        // every case.
        if (priority == 2) {
            actionFlags |= 4;
        }

        int id;
        int notId;

        // There are three paths. Null extras or API below 24 gives one ungrouped notification. API
        // 24–25 with extras gives a grouped message plus a summary on one channel. API 26 and up
        // with extras gives the grouped form with separate message and summary channels.
        if (Build.VERSION.SDK_INT < 26 || extras == null) {
            if (extras == null || Build.VERSION.SDK_INT < 24) {

                // single notification without a group
                id = actionFlags * 1000 + sender.hashCode();
                // Because notId equals the sender-derived id, a later message from the same sender
                // with the same flags replaces this notification instead of stacking. Example:
                // flags 1 and a sender hash of 12345 give id 13345. The int sum wraps silently on
                // overflow.
                notId = id;

                if (extras != null) {
                    extras.putInt("id", id);
                }

                Notification notification;

                NotificationCompat.Builder builder = new NotificationCompat.Builder(context, "message");
                builder.setContentTitle(sender);
                builder.setContentText(text);
                builder.setSmallIcon(icon);
                if (Build.VERSION.SDK_INT >= 16) {
                    builder.setPriority(Notification.PRIORITY_HIGH);
                }
                PendingIntent pendingIntent;

                // This default ACTION_VIEW intent is reassigned by each action added below.
                Intent intent = new Intent(context, NotificationService.class);
                intent.setAction("ACTION_VIEW");
                if (extras != null) {
                    intent.putExtras(extras);
                }

                int pendingIntentFlag = PendingIntent.FLAG_UPDATE_CURRENT;
                if (Build.VERSION.SDK_INT >= 31) {
                    pendingIntentFlag = 33554432;
                }

                pendingIntent = PendingIntent.getService(context, id, intent, pendingIntentFlag);
                // This path adds no reply action, so bit 2 of actionFlags has no effect here.
                if ((actionFlags & 1) == 1) {
                    Intent theIntent = new Intent(context, NotificationService.class);
                    theIntent.setAction("ACTION_VIEW");
                    if (extras != null) {
                        theIntent.putExtras(extras);
                    }

                    pendingIntent = PendingIntent.getService(context, id, theIntent, pendingIntentFlag);
                    NotificationCompat.Action.Builder viewButtonBuilder = new NotificationCompat.Action.Builder(0, context.getString(R.string.MessagesNotification_ViewButton), pendingIntent);
                    builder.addAction(viewButtonBuilder.build());
                }

                if ((actionFlags & 4) == 4) {
                    Intent theIntent = new Intent(context, NotificationService.class);
                    theIntent.setAction("ACTION_CALLBACK");
                    if (extras != null) {
                        theIntent.putExtras(extras);
                    }

                    pendingIntent = PendingIntent.getService(context, id, theIntent, pendingIntentFlag);
                    NotificationCompat.Action.Builder callbackButtonBuilder = new NotificationCompat.Action.Builder(0, context.getString(R.string.MessagesNotification_CallBackButton), pendingIntent);
                    builder.addAction(callbackButtonBuilder.build());
                }

                // The content intent is whichever pending intent was built last. With bit 4 set,
                // tapping the body sends ACTION_CALLBACK, otherwise ACTION_VIEW.
                builder.setContentIntent(pendingIntent);

                notification = builder.build();

                notification.flags = notification.flags | 8;
                notificationManager.notify(id, notification);
            } else {
                Context context2 = DornefenPushToTalk.instance.getApplicationContext();
                final String GROUP_KEY = "channel_group_";
                final String CHANNEL_ID = "message";

                // create unique ids
                notId = NotificationIds.notificationIdCounter.incrementAndGet();

                // calculate id based on sender
                id = actionFlags * 1000 + sender.hashCode();

                // The group key derives from the sender-based id, so messages from one sender with
                // the same flags share a group. Each message still gets its own notId from the
                // counter and stays a separate entry.
                String key = GROUP_KEY + id;

                // The sender-based id is stored in the extras, so every action intent built below
                // carries it.
                extras.putInt("id", id);

                Intent intent = new Intent(context2, NotificationService.class);
                intent.setAction("ACTION_VIEW");
                intent.putExtras(extras);

                int pendingIntentFlag = PendingIntent.FLAG_UPDATE_CURRENT;
                if (Build.VERSION.SDK_INT >= 31) {
                    pendingIntentFlag = 33554432;
                }

                // Using notId as the request code keeps this message's pending intents apart from
                // those of earlier messages, so their extras are not shared.
                PendingIntent pendingIntent = PendingIntent.getService(context2, notId, intent, pendingIntentFlag);

                Notification notification;
                NotificationCompat.Builder builder = new NotificationCompat.Builder(context2, CHANNEL_ID);
                builder.setGroup(key);
                builder.setContentTitle(sender);
                builder.setContentText(text);
                builder.setSmallIcon(icon);
                builder.setPriority(Notification.PRIORITY_HIGH);

                // Summary of the notification group
                NotificationCompat.Builder builderSummary = new NotificationCompat.Builder(context2, CHANNEL_ID);
                builderSummary.setGroup(key);
                builderSummary.setSmallIcon(icon);
                builderSummary.setGroupSummary(true);
                // The summary is built before any actions are added, so in this path it carries
                // only the group key and the icon.
                Notification summary = builderSummary.build();

                if ((actionFlags & 2) == 2) {
                    Intent theIntentReply = new Intent(context2, NotificationService.class);
                    theIntentReply.setAction("ACTION_REPLY");
                    theIntentReply.putExtras(extras);

                    pendingIntent = PendingIntent.getService(context2, notId, theIntentReply, pendingIntentFlag);
                    // Reply text typed into the notification comes back under the key
                    // "REPLY_TEXT_KEY", so the code handling ACTION_REPLY must read that same key.
                    RemoteInput remoteInput = new RemoteInput.Builder("REPLY_TEXT_KEY")
                            .setLabel(context2.getString(R.string.MessagesNotification_ReplyPlaceholder))
                            .build();

                    NotificationCompat.Action.Builder replyButtonBuilder = new NotificationCompat.Action.Builder(0, context2.getString(R.string.MessagesNotification_ReplyButton), pendingIntent)
                            .addRemoteInput(remoteInput);

                    NotificationCompat.Action replyAction = replyButtonBuilder.build();

                    builder.addAction(replyAction);
                }

                if ((actionFlags & 1) == 1) {
                    Intent theIntentView = new Intent(context2, NotificationService.class);
                    theIntentView.setAction("ACTION_VIEW");
                    theIntentView.putExtras(extras);

                    pendingIntent = PendingIntent.getService(context2, notId, theIntentView, pendingIntentFlag);

                    NotificationCompat.Action.Builder viewButtonBuilder = new NotificationCompat.Action.Builder(0, context2.getString(R.string.MessagesNotification_ViewButton), pendingIntent);
                    NotificationCompat.Action viewButtonAction = viewButtonBuilder.build();

                    builder.addAction(viewButtonAction);
                }

                if ((actionFlags & 4) == 4) {
                    Intent theIntentCB = new Intent(context2, NotificationService.class);
                    theIntentCB.setAction("ACTION_CALLBACK");
                    theIntentCB.putExtras(extras);

                    pendingIntent = PendingIntent.getService(context2, notId, theIntentCB, pendingIntentFlag);

                    NotificationCompat.Action.Builder callbackButtonBuilder = new NotificationCompat.Action.Builder(0, context2.getString(R.string.MessagesNotification_CallBackButton), pendingIntent);
                    NotificationCompat.Action callbackButtonAction = callbackButtonBuilder.build();

                    builder.addAction(callbackButtonAction);
                }

                // Actions are added in the order reply, view, call back, and the view bit is
                // always set. So the body opens ACTION_CALLBACK when bit 4 is set, and ACTION_VIEW
                // otherwise.
                builder.setContentIntent(pendingIntent);

                notification = builder.build();
                notification.flags = notification.flags | 8;

                // The message is posted under its unique notId and the summary under the
                // sender-based id, so repeated messages from one sender keep updating a single
                // summary.
                notificationManager.notify(notId, notification);

                // post the notification group summary
                notificationManager.notify(id, summary);
            }
        } else {
            // notification group with separate channels for messages and group summaries
            Context context3 = DornefenPushToTalk.instance.getApplicationContext();
            if (!channelsCreated) {
                // Both channels use low importance and the app name as name and description. The
                // flag is set only when both channels were created, which needs a non-null
                // manager.
                String appName = DornefenPushToTalk.getStringById(R.string.app_name);

                final String CHANNEL_ID = "message";
                final String GROUP_ID = "group";
                CharSequence name = appName;

                NotificationChannel channel = new NotificationChannel(CHANNEL_ID, name, NotificationManager.IMPORTANCE_LOW);
                channel.setDescription(name.toString());

                NotificationChannel group = new NotificationChannel(GROUP_ID, name, NotificationManager.IMPORTANCE_LOW);
                group.setDescription(name.toString());

                if (notificationManager != null) {
                    notificationManager.createNotificationChannel(channel);
                    notificationManager.createNotificationChannel(group);
                    channelsCreated = true;
                }
            }


            // create unique ids
            notId = NotificationIds.notificationIdCounter.incrementAndGet();

            // calculate id based on sender
            id = actionFlags * 1000 + sender.hashCode();
            // Same key scheme as the API 24–25 path, so grouping by sender and flags works the
            // same way.
            String key = "channel_group_" + id;
            extras.putInt("id", id);

            Intent intent = new Intent(context3, NotificationService.class);
            intent.setAction("ACTION_VIEW");
            intent.putExtras(extras);

            int intentFlag = PendingIntent.FLAG_UPDATE_CURRENT;
            if (Build.VERSION.SDK_INT >= 31) {
                intentFlag = 33554432;
            }

            PendingIntent pendingIntent = PendingIntent.getService(context3, notId, intent, intentFlag);

            final String GROUP_ID = "group";
            // The summary uses the "group" channel and the message uses "message". Unlike the API
            // 24–25 path, the summary here also gets every action and the content intent.
            NotificationCompat.Builder groupBuilder = new NotificationCompat.Builder(context3, GROUP_ID);
            groupBuilder.setGroup(key);
            groupBuilder.setGroupSummary(true);
            groupBuilder.setSmallIcon(icon);

            final String CHANNEL_ID = "message";
            NotificationCompat.Builder builder = new NotificationCompat.Builder(context3, CHANNEL_ID);
            builder.setGroup(key);
            builder.setContentTitle(sender);
            builder.setContentText(text);
            builder.setTicker(text);

            builder.setPriority(Notification.PRIORITY_HIGH);
            builder.setSmallIcon(icon);

            if ((actionFlags & 2) == 2) {
                Intent theIntentReply = new Intent(context3, NotificationService.class);
                theIntentReply.setAction("ACTION_REPLY");
                theIntentReply.putExtras(extras);

                pendingIntent = PendingIntent.getService(context3, notId, theIntentReply, intentFlag);
                RemoteInput remoteInput = new RemoteInput.Builder("REPLY_TEXT_KEY")
                        .setLabel(context3.getString(R.string.MessagesNotification_ReplyPlaceholder))
                        .build();

                NotificationCompat.Action.Builder replyButtonBuilder = new NotificationCompat.Action.Builder(0, context3.getString(R.string.MessagesNotification_ReplyButton), pendingIntent)
                        .addRemoteInput(remoteInput);
                NotificationCompat.Action replyAction = replyButtonBuilder.build();

                groupBuilder.addAction(replyAction);
                // The same Action object is attached to both the summary and the message.
                builder.addAction(replyAction);
            }

            if ((actionFlags & 1) == 1) {
                Intent theIntentView = new Intent(context3, NotificationService.class);
                theIntentView.setAction("ACTION_VIEW");
                theIntentView.putExtras(extras);

                pendingIntent = PendingIntent.getService(context3, notId, theIntentView, intentFlag);

                NotificationCompat.Action.Builder viewButtonBuilder = new NotificationCompat.Action.Builder(0, context3.getString(R.string.MessagesNotification_ViewButton), pendingIntent);
                NotificationCompat.Action viewButtonAction = viewButtonBuilder.build();

                groupBuilder.addAction(viewButtonAction);
                builder.addAction(viewButtonAction);
            }

            if ((actionFlags & 4) == 4) {
                Intent theIntentCB = new Intent(context3, NotificationService.class);
                theIntentCB.setAction("ACTION_CALLBACK");
                theIntentCB.putExtras(extras);

                pendingIntent = PendingIntent.getService(context3, notId, theIntentCB, intentFlag);

                NotificationCompat.Action.Builder callbackButtonBuilder = new NotificationCompat.Action.Builder(0, context3.getString(R.string.MessagesNotification_CallBackButton), pendingIntent);
                NotificationCompat.Action callbackButtonAction = callbackButtonBuilder.build();

                groupBuilder.addAction(callbackButtonAction);
                builder.addAction(callbackButtonAction);
            }

            // As in the other grouped path, the last built pending intent becomes the body intent
            // of both the message and the summary.
            builder.setContentIntent(pendingIntent);
            groupBuilder.setContentIntent(pendingIntent);

            Notification notification = builder.build();
            notification.flags = notification.flags | 8;

            notificationManager.notify(notId, notification);

            // post the notification group summary
            notificationManager.notify(id, groupBuilder.build());
        }

        // Runs after posting on every path: vibrate mode gives one 500 ms vibration, normal mode
        // plays the default notification sound, and silent mode does nothing.
        PttAudioManager audioManager = session.getAudioControl();

        AudioManager am = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);

        switch (am.getRingerMode()) {
            case AudioManager.RINGER_MODE_VIBRATE:
                ((Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE)).vibrate(500);
                break;
            case AudioManager.RINGER_MODE_NORMAL:
                Ringtone ringtone = RingtoneManager.getRingtone(context, RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION));

                // The sound goes to the voice-call stream when audioMode is 0, and to the ring
                // stream otherwise.
                int audioStreramType = audioManager.audioMode == 0 ? AudioManager.STREAM_VOICE_CALL : AudioManager.STREAM_RING;

                // From API 21 the stream is set through the legacy stream type in AudioAttributes.
                // Older versions use setStreamType.
                if (Build.VERSION.SDK_INT >= 21) {
                    ringtone.setAudioAttributes(new AudioAttributes.Builder().setLegacyStreamType(audioStreramType).build());
                } else {
                    ringtone.setStreamType(audioStreramType);
                }
                ringtone.play();
                break;
        }

        return notId;
    }

    /**
     * Takes sender before text, swaps them for showNotification and discards the returned id.
     */
    public final void postNotification(String sender, String text, int icon, int priority, Bundle bundle) {
        showNotification(text, sender, icon, priority, bundle);
    }
}
