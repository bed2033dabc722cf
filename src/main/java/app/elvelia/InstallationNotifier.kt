/*
 * Posts and cancels heads-up notifications about an install, one per InstallState. allocateId
 * gives each state a random id kept in the shared notificationIds map, so posting the same state
 * again replaces its notification, and cancelNotification can remove it. Each notification uses a
 * custom layout and a full-screen broadcast to InstallationReceiver, whose action names the state
 * and the tag.
 */
package app.elvelia

import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.media.AudioManager
import android.media.RingtoneManager
import android.net.Uri
import android.os.Build
import android.widget.RemoteViews

import com.dornefen.ptt.notifications.installation.InstallationReceiver
import com.tigoptt.ptt.R

import java.util.HashMap

import kotlin.random.Random

import androidx.core.app.NotificationCompat

class InstallationNotifier(val context: Context) {

    /**
     * Serves as both the channel id and its visible name; init creates the channel on Android 8+
     * before any notification uses it.
     */
    private val channelId = "InstallationNotify"
    private val notificationManager =
        context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager

    init {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            val notificationChannel =
                NotificationChannel(channelId, channelId, NotificationManager.IMPORTANCE_HIGH)
            notificationManager.createNotificationChannel(notificationChannel)
        }
    }

    /**
     * Does nothing for a state with no stored id. Removing the entry lets the next post for that
     * state get a fresh random id.
     */
    fun cancelNotification(state: InstallState) {
        val id: Int? = notificationIds[state]
        if (id != null) {
            notificationIds.remove(state)
            notificationManager.cancel(id)
        }
    }

    /**
     * Returns a random id in 12345..54320, since the upper bound is exclusive. It retries while
     * the id is held by any state. A second call for the same state returns that state's stored
     * id.
     */
    fun allocateId(state: InstallState): Int {
        notificationIds[state]?.let { return it }
        var id: Int = Random.nextInt(12345, 54321)
        if (notificationIds.values.contains(id)) {
            id = allocateId(state)
        } else {
            notificationIds[state] = id
        }
        return id
    }

    fun showInstallNotification(title: String, subtitle: String, state: InstallState, tag: String?) {
        val notificationId = allocateId(state)
        val callView = RemoteViews(context.packageName, R.layout.small_custom_incoming_call)
        callView.setTextViewText(R.id.tv_caller, title)
        callView.setTextViewText(R.id.tv_call_type, subtitle)
        val callViewExpanded =
            RemoteViews(context.packageName, R.layout.small_custom_incoming_call)
        callViewExpanded.setTextViewText(R.id.tv_caller, title)
        callViewExpanded.setTextViewText(R.id.tv_call_type, subtitle)

        val audioManager = context.getSystemService(Context.AUDIO_SERVICE) as AudioManager
        // Sound plays only in normal ringer mode; silent and vibrate modes get null, and the empty
        // vibration pattern adds no vibration.
        val ringtone: Uri? =
            if (audioManager.ringerMode == AudioManager.RINGER_MODE_NORMAL) RingtoneManager.getDefaultUri(
                RingtoneManager.TYPE_NOTIFICATION
            ) else null

        val builder = NotificationCompat.Builder(context, channelId)
        builder.setSmallIcon(R.drawable.cellphone_arrow_down)
        val style: NotificationCompat.Style = NotificationCompat.DecoratedCustomViewStyle()
        builder.setStyle(style)
        builder.setCustomContentView(callView)
        builder.setCustomHeadsUpContentView(callViewExpanded)
        builder.setCustomBigContentView(callViewExpanded)
        builder.setVibrate(LongArray(0))
        builder.setSound(ringtone)
        // The action is "STATE:tag": INSTALL with tag abc gives INSTALL:abc, and a null tag gives
        // INSTALL:null. Because the action counts when PendingIntents are matched, request code 0
        // still gives each state and tag pair its own PendingIntent.
        val intent = Intent(context, InstallationReceiver::class.java).apply {
            action = "${state.name}:$tag"
        }
        // Android 12+ requires an explicit mutability flag, so FLAG_MUTABLE is used there; older
        // versions use FLAG_UPDATE_CURRENT.
        val flag =
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) PendingIntent.FLAG_MUTABLE else PendingIntent.FLAG_UPDATE_CURRENT
        builder.setFullScreenIntent(PendingIntent.getBroadcast(context, 0, intent, flag), true)
        val notification: Notification = builder.build()
        notificationManager.notify(notificationId, notification)
    }

    enum class InstallState {
        DOWNLOAD,
        DOWNLOADING,
        INSTALL,
        FAILED,
        UNKNOWN,
    }

    companion object {
        /**
         * Kept in the companion object, so ids are shared by every notifier instance and survive
         * across them.
         */
        val notificationIds: HashMap<InstallState, Int> = HashMap<InstallState, Int>()
    }
}
