/*
 * Creates the app's notification channel and builds notifications for it. Constructing an instance
 * registers a channel named after the app on Android O and later. Its sound and vibration depend
 * on two stored preference flags. show() returns a built Notification that the caller must post
 * itself. On older versions it sets sound and vibration on the notification directly, because
 * channels do not exist there.
 */
package com.cyneno.ardwatalab.fcm

import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.ContextWrapper
import android.graphics.Color
import android.media.AudioAttributes
import android.media.RingtoneManager
import android.os.Build
import android.preference.PreferenceManager
import androidx.core.app.NotificationCompat
import com.cyneno.ardwatalab.R

class NotificationUtils(context: Context) :
    ContextWrapper(context) {

    /**
     * This must stay declared above the init block. Kotlin runs initializers in order, and
     * createChannel would otherwise read a null id.
     */
    private val channelId = packageName

    init {
        createChannel()
    }

    fun show(message: String, resultPendingIntent: PendingIntent): Notification {

        val notification =
            NotificationCompat.Builder(this, channelId)
                .setSmallIcon(R.mipmap.ic_launcher).setContentTitle(getString(R.string.app_name))


                .setContentText(message).setShowWhen(true)
                .setAutoCancel(true).setContentIntent(resultPendingIntent).apply {
                    // The light colour and the 500 ms on/off blink apply only below Android O,
                    // where the channel's light settings do not exist.
                    setLights(Color.parseColor("#C9AA26"), 500, 500)
                    priority = NotificationCompat.PRIORITY_DEFAULT
                    setVisibility(NotificationCompat.VISIBILITY_PUBLIC)
                    setStyle(NotificationCompat.BigTextStyle().bigText(message))

                    // Below O there is no channel, so sound and vibration go on each notification.
                    // This path does not read the EnableRinging or EnableVibration flags.
                    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
                        setSound(
                            (RingtoneManager.getDefaultUri(
                                RingtoneManager.TYPE_NOTIFICATION
                            ))
                        )
                        // The first value is the delay before vibrating, then values alternate on
                        // and off: wait 1 s, buzz 1 s, pause 1 s, buzz 1 s, pause 1 s.
                        setVibrate(longArrayOf(1000, 1000, 1000, 1000, 1000))

                    }
                }.build()
        return notification
    }

    private fun createChannel() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            val name = getString(R.string.app_name)
            val importance = NotificationManager.IMPORTANCE_DEFAULT
            val mChannel =
                NotificationChannel(channelId, name, importance)
            mChannel.enableLights(true)
            mChannel.setShowBadge(true)
            mChannel.lightColor = Color.parseColor("#C9AA26")
            mChannel.lockscreenVisibility = Notification.VISIBILITY_PUBLIC
            // When the flag is false no sound is set, so the channel keeps the system default for
            // its importance.
            if (ringingAllowed())
                mChannel.setSound(
                    (RingtoneManager.getDefaultUri(
                        RingtoneManager.TYPE_NOTIFICATION
                    )),
                    AudioAttributes.Builder()
                        .setUsage(AudioAttributes.USAGE_NOTIFICATION)
                        .setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION)
                        .build()
                )
            if (vibrationAllowed()) {
                mChannel.enableVibration(true)
                mChannel.vibrationPattern = longArrayOf(1000, 1000, 1000, 1000, 1000)
            }
            // Register the channel with the system. You can't change the importance
            // or other notification behaviors after this.
            val notificationManager =
                getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
            notificationManager.createNotificationChannel(mChannel)
        }
    }

    /**
     * Reads the default shared preferences each call. An unset key counts as enabled, and the same
     * holds for vibration below.
     */
    private fun ringingAllowed(): Boolean {
        return PreferenceManager.getDefaultSharedPreferences(this)
            .getBoolean("EnableRinging", true)
    }

    private fun vibrationAllowed(): Boolean {
        return PreferenceManager.getDefaultSharedPreferences(this)
            .getBoolean("EnableVibration", true)
    }

    /**
     * Returns true on every call, so the check in sendNotification always passes.
     */
    fun allowed(): Boolean {
        return true
    }
}
