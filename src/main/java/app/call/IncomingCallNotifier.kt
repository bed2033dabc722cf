/*
 * Shows and clears the system notification for one incoming call and turns a CallAction into an
 * answer on that call. showNotification takes an id from allocateNotificationId and posts Accept,
 * Reject and swipe intents built by createPendingIntent. handleAction accepts or rejects the call
 * through answerCall, or just clears the notification. The companion map activeCallIds, shared by
 * all notifiers, links each call id to its notification id. Once that map is empty, handleAction
 * tells CallAudioController that no calls remain.
 */
package app.call

import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.os.Build
import androidx.core.app.NotificationCompat
import app.click.PttAudioManager
import com.dornefen.ptt.PttpCall
import com.dornefen.ptt.PttpModuleJNI
import com.dornefen.ptt.notifications.IncomingCallReceiver
import com.tigoptt.ptt.R
import kotlin.random.Random
import u.CallAudioController

class IncomingCallNotifier(
    private val context: Context,
    private val call: PttpCall,
) {

    private val channelId = "IncomingCallNotify"
    private val notificationManager =
        context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager

    enum class CallAction {
        ACCEPT, REJECT, SWIPE, ENDED, UNKNOWN
    }

    /**
     * Created on API 26 and higher by every notifier. Creating it again with the same id keeps the
     * single existing channel.
     */
    init {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            notificationManager.createNotificationChannel(
                NotificationChannel(
                    channelId, channelId, NotificationManager.IMPORTANCE_HIGH
                )
            )
        }
    }

    fun cancelNotification() {
        // Does nothing when this call has no recorded id. The entry is removed before cancelling,
        // so the id becomes free for another call.
        val notificationId = activeCallIds[call.id] ?: return
        activeCallIds.remove(call.id)
        notificationManager.cancel(notificationId)
    }


    /**
     * Picks a random id in [12345, 54321), since the upper bound is exclusive. It retries when
     * another call already holds that id, then records the id for this call. A call that already
     * holds an id gets it back, so a repeated showNotification replaces its notification.
     */
    fun allocateNotificationId(): Int {
        activeCallIds[call.id]?.let { return it }
        val id = Random.nextInt(12345, 54321)
        if (id !in activeCallIds.values) {
            activeCallIds[call.id] = id
        } else {
            return allocateNotificationId()
        }
        return id
    }

    fun handleAction(action: CallAction, pttAudioControl: PttAudioManager): Boolean {
        // Becomes false when the call could not be answered or the action is unknown; ENDED and
        // SWIPE always count as handled.
        var handled = true
        "handle incoming call action: $action"
        when (action) {
            CallAction.ACCEPT -> {
                // 0 accepts and 1 rejects. If the call is null, the notification stays up and
                // false is returned.
                if (answerCall(0)) {
                    cancelNotification()
                } else handled = false
            }

            CallAction.REJECT -> {
                if (answerCall(1)) {
                    cancelNotification()
                } else handled = false
            }

            CallAction.ENDED -> {
                cancelNotification()
            }

            CallAction.SWIPE -> {
                cancelNotification()
            }

            else -> {
                handled = false
                "unknown action received: $action"
            }
        }
        // Runs after every action, handled or not. Once no call holds a notification, the shared
        // CallAudioController is created if needed and told that the calls are cleared.
        if (activeCallIds.isEmpty()) {
            if (CallAudioController.instance == null) {
                CallAudioController.instance = CallAudioController()
            }
            CallAudioController.instance!!.onCallsCleared(pttAudioControl)
        }
        return handled
    }

    /**
     * @param answerMode 0 to accept and 1 to reject
     */
    private fun answerCall(answerMode: Int): Boolean {
        // The JNI answer is reached only when call.isNull() is false. Its own outcome is not
        // checked, so true only means the request was passed on.
        return if (!call.isNull()) {
            PttpModuleJNI.PttpCall_answer(call.nativePtr, call, answerMode)
            true
        } else {
            false
        }
    }

    /**
     * Posts the incoming-call notification for this call on channelId: the call's name as title,
     * Accept and Reject as actions, and SWIPE when it is swiped away. Each intent reaches
     * IncomingCallReceiver as "<ACTION>:<call id>".
     */
    fun showNotification() {
        val notificationId = allocateNotificationId()
        val notification = NotificationCompat.Builder(context, channelId)
            .setSmallIcon(R.drawable.notification_callback)
            .setContentTitle(call.uiName)
            .setPriority(NotificationCompat.PRIORITY_HIGH)
            .setCategory(NotificationCompat.CATEGORY_CALL)
            .addAction(0, context.getString(R.string.IncomingCall_Accept), createPendingIntent(CallAction.ACCEPT))
            .addAction(0, context.getString(R.string.IncomingCall_Reject), createPendingIntent(CallAction.REJECT))
            .setDeleteIntent(createPendingIntent(CallAction.SWIPE))
            .build()
        notificationManager.notify(notificationId, notification)
    }

    fun createPendingIntent(action: CallAction): PendingIntent {
        val intent = Intent(context, IncomingCallReceiver::class.java).apply {
            // Every intent uses request code 0, so the action string is what keeps each button of
            // each call a separate PendingIntent. For example, ACCEPT and REJECT for the same call
            // differ only here.
            this.action = "${action.name}:${call.id}"
        }
        // Android 12 and later need an explicit mutability flag. On earlier versions, an existing
        // matching PendingIntent has its extras updated.
        val flags =
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) PendingIntent.FLAG_MUTABLE else PendingIntent.FLAG_UPDATE_CURRENT
        return PendingIntent.getBroadcast(context, 0, intent, flags)
    }

    companion object {
        /**
         * Shared by all calls, mapping call id to notification id. When it is empty, no
         * incoming-call notification is showing.
         */
        val activeCallIds = hashMapOf<String, Int>()
    }
}
