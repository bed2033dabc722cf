/*
 * Shows a status colour on the device notification LED by posting one fixed notification whose
 * light setting carries the state. Normal, warning and dismiss all turn the light off, error shows
 * green and alert shows red. Each goes through showLedPattern with the Context from
 * requireContext. Every call cancels the previous notification under the same id before posting,
 * so only the latest pattern is shown. Below API 26 the colour and timing go on the notification
 * itself; from API 26 they go on a channel per colour.
 */
package app.led

import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.content.Context
import android.graphics.Color
import android.os.Build
import androidx.core.app.NotificationCompat
import com.tigoptt.ptt.R

open class LedNotifier : UpdateController() {

    override fun dismiss() {
        showNormal()
    }

    override fun showNormal() {
        showLedPattern(requireContext(), Led.off, 0, 0)
    }

    override fun showWarning() {
        showNormal()
    }

    override fun showError() {
        showLedPattern(requireContext(), Led.green, 2000, 0)
    }

    override fun showAlert() {
        showLedPattern(requireContext(), Led.red, 2000, 0)
    }

    private fun showLedPattern(
        context: Context,
        mainColor: Led,
        ledOnInMS: Int,
        ledOffInMS: Int,
    ) {
        // One fixed id serves every pattern, so each post replaces the one before it.
        val notificationId = 4587598
        // Android keeps a channel's first lights and colour, so each colour has a channel of its own.
        val notificationChannelId = "led_test_channel_$mainColor"
        // Before API 26 the channel id given to the builder is ignored, and the light is read from
        // the notification's own fields.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            val notificationManager =
                context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
            notificationManager.cancel(notificationId)
            val builder = NotificationCompat.Builder(context, "LED")
            builder.setSmallIcon(R.drawable.notification_status_online)
            builder.setWhen(System.currentTimeMillis())
            builder.setAutoCancel(true)
            val notification = builder.build()
            when (mainColor) {
                // Off is done by the cancel above alone; returning here means nothing new is
                // posted.
                Led.off -> {
                    notification.ledARGB = LED_OFF_COLOR
                    notification.ledOnMS = 0
                    notification.ledOffMS = 0
                    return
                }

                Led.red -> {
                    notification.ledARGB = Color.RED
                    // With the values the callers pass, 2000 ms on and 0 ms off, the light stays
                    // on steadily instead of blinking.
                    notification.ledOnMS = ledOnInMS
                    notification.ledOffMS = ledOffInMS
                }

                Led.green -> {
                    notification.ledARGB = Color.GREEN
                    notification.ledOnMS = ledOnInMS
                    notification.ledOffMS = ledOffInMS
                }

                else -> {}
            }
            // Without FLAG_SHOW_LIGHTS, the colour and timing fields set above are ignored.
            notification.flags = notification.flags or Notification.FLAG_SHOW_LIGHTS
            notificationManager.notify(notificationId, notification)
        } else {
            val notificationManager =
                context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
            notificationManager.cancel(notificationId)
            val notificationChannel = NotificationChannel(
                notificationChannelId,
                "led_test_notification",
                NotificationManager.IMPORTANCE_HIGH
            )
            // Off still posts a notification, on a channel whose lights are disabled.
            when (mainColor) {
                Led.off -> notificationChannel.enableLights(false)
                Led.red -> {
                    notificationChannel.enableLights(true)
                    notificationChannel.lightColor = Color.RED
                    notificationChannel.shouldShowLights()
                }

                Led.green -> {
                    notificationChannel.enableLights(true)
                    notificationChannel.lightColor = Color.GREEN
                    notificationChannel.shouldShowLights()
                }

                else -> {}
            }
            notificationChannel.setShowBadge(true)
            notificationChannel.description = " desc "
            notificationChannel.lockscreenVisibility = Notification.VISIBILITY_PUBLIC
            notificationManager.createNotificationChannel(notificationChannel)
            // setChannelId below replaces the "LED" id given here, so the notification goes to the
            // colour's own channel.
            val builder = Notification.Builder(context, "LED")
            builder.setChannelId(notificationChannelId)
            builder.setSmallIcon(R.drawable.notification_status_online)
            builder.setContentTitle(" LED ")
            builder.setContentText(" LED test ")
            builder.setWhen(System.currentTimeMillis())
            val notification = builder.build()
            notificationManager.notify(notificationId, notification)
        }
    }

    companion object {
        /**
         * All components, alpha included, are zero. The pre-O path sets this for the off state.
         */
        private val LED_OFF_COLOR = Color.argb(0, 0, 0, 0)
    }


}
