/*
 * Keeps the service in the foreground with one ongoing status notification whose icon reflects the
 * current presence state. showForegroundNotification builds and posts that notification and caches
 * its title and text in static fields. refreshNotification later reads the cache, recomputes the
 * icon through getStatusIcon and posts again, so it needs an earlier showForegroundNotification
 * call to have filled the cache. checkPermissions posts the disconnected state, or a
 * permissions-required title on API 29 and up when microphone or network permission is missing.
 * The notification channel is created on first use and then skipped, tracked by a static flag.
 */
package app.call;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ServiceInfo;
import android.os.Build;
import android.widget.RemoteViews;

import androidx.core.app.NotificationCompat;

import com.dornefen.ptt.PTTActivity;
import com.dornefen.ptt.PTTService;
import com.dornefen.ptt.PttSosButtonReceiver;
import com.dornefen.ptt.PttpLib;
import com.tigoptt.ptt.R;

import java.util.Iterator;
import java.util.List;

import app.attachment.FileLogger;


import app.error.ErrorLog;
import org.greenrobot.eventbus.EventBus;

import kotlin.collections.CollectionsKt;
import kotlin.jvm.internal.Intrinsics;

public class ForegroundNotification {

    /**
     * Set only once the channel has actually been created, so a missing NotificationManager makes
     * the next call try again.
     */
    public static boolean channelCreated = false;
    /**
     * Last title and text given to showForegroundNotification. They are null until the first call,
     * and refreshNotification reposts them unchanged.
     */
    public static CharSequence title;
    public static CharSequence text;


    /**
     * statusIcon arrives as a status code, not a drawable, and the switch below overwrites it with
     * a drawable resource. Example: getStatusIcon returns 4 for presence 3, which selects the
     * online drawable.
     */
    public static void showForegroundNotification(PTTService service, int statusIcon, CharSequence newTitle, CharSequence message) {
        Intent intent = new Intent(service, PTTActivity.class);
        int flag = PendingIntent.FLAG_UPDATE_CURRENT;
        if (Build.VERSION.SDK_INT >= 31) {
            flag = 33554432;
        }

        PendingIntent pendingIntent = PendingIntent.getActivity(service, 0, intent, flag);

        NotificationCompat.Builder builder = new NotificationCompat.Builder(service, "service");
        builder.setContentIntent(pendingIntent);
        builder.setContentTitle(newTitle);
        builder.setContentText(message);
        builder.setTicker(message);
        // Code 1 and any unrecognised value show the unknown icon, and 2 and 7 both show
        // disconnected. The last case needs no break because nothing follows it. getStatusIcon
        // never returns 3, so the connecting icon appears only when a caller passes 3 directly.
        switch (statusIcon) {
            case 1:
            default: {
                statusIcon = R.drawable.notification_status_unknown;
                break;
            }
            case 3: {
                statusIcon = R.drawable.notification_status_connecting;
                break;
            }
            case 4: {
                statusIcon = R.drawable.notification_status_online;
                break;
            }
            case 5: {
                statusIcon = R.drawable.notification_status_emergency;
                break;
            }
            case 6: {
                statusIcon = R.drawable.notification_status_do_not_disturb;
                break;
            }
            case 2:
            case 7: {
                statusIcon = R.drawable.notification_status_disconnected;
            }
        }

        builder.setSmallIcon(statusIcon);
        builder.setShowWhen(false);
        builder.setAutoCancel(false);
        builder.setOngoing(true);
        builder.setVibrate(new long[]{});

        if (Build.VERSION.SDK_INT >= 16) {
            builder.setPriority(Notification.PRIORITY_DEFAULT);
        }

        // With no message text, a custom single-line layout shows only the title. checkPermissions
        // uses this path by passing an empty message.
        if (message == null || message.length() == 0) {
            RemoteViews contentView = new RemoteViews(service.getPackageName(), R.layout.notification);
            contentView.setTextViewText(R.id.notification_title, newTitle);
            builder.setStyle(new NotificationCompat.DecoratedCustomViewStyle());
            builder.setCustomContentView(contentView);
        }

        Notification notification;
        // Channels, and the two-line custom layout below, are used only on API 26 and up.
        if (Build.VERSION.SDK_INT >= 26) {
            if (!channelCreated) {
                String appName = service.getString(R.string.app_name);

                final String SERVICE_CHANNEL = "service";
                CharSequence name = appName;

                // The channel id must match the "service" id the builder was created with and set
                // on it below.
                NotificationChannel channel = new NotificationChannel(SERVICE_CHANNEL, name, NotificationManager.IMPORTANCE_DEFAULT);
                channel.setDescription(name.toString());

                NotificationManager notificationManager = service.getSystemService(NotificationManager.class);
                if (notificationManager != null) {
                    notificationManager.createNotificationChannel(channel);
                    channelCreated = true;
                }
            }

            builder.setChannelId("service");
            // On API 26 and up, a non-empty message gets the larger layout with title and message.
            // Below 26 the standard title and text fields set above are shown instead.
            if (message != null && message.length() != 0) {
                RemoteViews contentView = new RemoteViews(service.getPackageName(), R.layout.notification_big);
                contentView.setTextViewText(R.id.notification_title, newTitle);
                contentView.setTextViewText(R.id.notification_msg, message);
                builder.setStyle(new NotificationCompat.DecoratedCustomViewStyle());
                builder.setCustomContentView(contentView);
            }

            notification = builder.build();
            // The extra flags are ORed in, so the flags the builder already set are kept.
            notification.flags = notification.flags | Notification.FLAG_FOREGROUND_SERVICE | 8;
        } else {
            notification = builder.build();
        }

        // The foreground service type depends on API level: 29 declares location only, 30 and up
        // declare location plus microphone, and older versions take no type. The notification id
        // is the same in every branch, so each call replaces the one status notification.
        if (Build.VERSION.SDK_INT == 29) {
            service.startForeground(-6969, notification, ServiceInfo.FOREGROUND_SERVICE_TYPE_LOCATION);
        } else if (Build.VERSION.SDK_INT >= 30) {
            service.startForeground(-6969, notification, ServiceInfo.FOREGROUND_SERVICE_TYPE_LOCATION | ServiceInfo.FOREGROUND_SERVICE_TYPE_MICROPHONE);
        } else {
            service.startForeground(-6969, notification);
        }

        // The cache is updated only after startForeground returns, so if it throws, the previous
        // title and text stay.
        title = newTitle;
        text = message;
    }

    /**
     * Converts the session's presence status into the code showForegroundNotification expects: 0→1
     * (unknown), 1→7 (disconnected), 2→6 (do not disturb), 3→4 (online), 4→5 (emergency). Any
     * other value is logged and falls back to 1.
     */
    public static int getStatusIcon(Context context) {
        PttpLib session = PttpLib.Companion.getInstance(context);

        switch (session.getPresenceStatus()) {
            case 0:
                return 1;
            case 1:
                return 7;
            case 2:
                return 6;
            case 3:
                return 4;
            case 4:
                return 5;
            default:
                FileLogger.error("StatusNotifier", "Cannot set status bar icon. Unknown presence state=" + ErrorLog.describeState(session.getPresenceStatus()));
                return 1;
        }

    }

    /**
     * Whatever the result, it posts the disconnected icon with an empty message, and only the
     * title differs.
     */
    public static void checkPermissions(PTTService service) {
        List permissions = CollectionsKt.listOf("android.permission.INTERNET", "android.permission.RECORD_AUDIO");

        boolean hasPermissions = true;
        // Below API 23 no runtime check runs and hasPermissions stays true. The loop stops at the
        // first permission that is not granted.
        if (Build.VERSION.SDK_INT >= 23){
            Iterator i = permissions.iterator();
            while (true) {
                if (!i.hasNext()) break;
                String permission = (String) i.next();
                if (service.checkSelfPermission(permission) != 0) {
                    FileLogger.debug("PermissionsHelper", Intrinsics.stringPlus("hasPermissions: no permissions for ", permission));
                    hasPermissions = false;
                    break;
                }
            }
        }

        // The permissions-required title needs both a missing permission and API 29 or higher.
        // Example: on API 28 with RECORD_AUDIO denied, the disconnected title is still shown.
        String message = service.getString(hasPermissions || Build.VERSION.SDK_INT < 29 ? R.string.PTTService_Disconnected : R.string.PTTService_Permissions_Required);
        showForegroundNotification(service, 2, message, "");
    }

    /**
     * Keeps the cached title and text but recomputes the icon from the current presence state. It
     * then posts an SosPressEvent on the default EventBus once the notification has been replaced.
     */
    public static void refreshNotification(PTTService service) {
        int icon = getStatusIcon(service);
        showForegroundNotification(service, icon, title, text);

        EventBus.getDefault().post(new PttSosButtonReceiver.SosPressEvent());
    }
}
