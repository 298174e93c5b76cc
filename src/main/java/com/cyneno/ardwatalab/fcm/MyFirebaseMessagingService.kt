/*
 * Turns incoming Firebase data messages into a single tappable notification. sendNotification
 * picks the screen to open from the "type" key, with "id" and "receiver_id" as extras. It places
 * MainActivity beneath that screen in a back stack and posts a notification built by
 * NotificationUtils, with "msg" as its text. A "new-message" payload also sends an in-app local
 * broadcast before the notification is posted. A refreshed registration token is only logged.
 */
package com.cyneno.ardwatalab.fcm

import android.app.PendingIntent
import android.content.Intent
import android.util.Log
import androidx.core.app.NotificationManagerCompat
import androidx.core.app.TaskStackBuilder
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import com.google.firebase.messaging.FirebaseMessagingService
import com.google.firebase.messaging.RemoteMessage
import com.cyneno.ardwatalab.ui.activity.ChatActivity
import com.cyneno.ardwatalab.ui.activity.ItemDetailsActivity
import com.cyneno.ardwatalab.ui.activity.MainActivity
import com.cyneno.ardwatalab.ui.activity.MyRatingActivity
import com.cyneno.ardwatalab.utilites.extensions.getContext

class MyFirebaseMessagingService : FirebaseMessagingService() {


    /**
     * Only the data payload is read. A message with no "msg" shows a notification with empty text.
     */
    override fun onMessageReceived(remoteMessage: RemoteMessage) {
        val message = remoteMessage.data
        var msg = ""
        for (entry in message) {
            msg += "$entry : ${message}[${entry}] \n"
        }
        sendNotification(message)

    }


    /**
     * Reads the keys "type", "id", "receiver_id" and "msg". A missing key yields null, so the
     * matching extra is stored as null rather than skipped.
     */
    private fun sendNotification(messageBody: Map<String, String>) {
        val utils = NotificationUtils(applicationContext)

        if (utils.allowed()) {
            // Any type not listed, including a missing "type", falls to MainActivity. For example,
            // {type: "favorite", id: "42"} opens ItemDetailsActivity with extra "42".
            val intent: Intent = when (messageBody["type"]) {
                "new-product" -> Intent(
                    applicationContext,
                    ItemDetailsActivity::class.java
                ).apply {
                    putExtra("extra", messageBody["id"])
                    addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
                }
                "favorite" -> Intent(
                    applicationContext,
                    ItemDetailsActivity::class.java
                ).apply {
                    putExtra("extra", messageBody["id"])
                    addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
                }
                "new-rate" -> Intent(applicationContext,
                    MyRatingActivity::class.java).apply {
                    addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
                }
                "new-message" -> Intent(applicationContext, ChatActivity::class.java).also {
                    it.putExtra("id_extra",  messageBody["id"])

                    it.putExtra("receiver_extra",  messageBody["receiver_id"])
                    it.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
                    // This broadcast goes out while the intent is still being built, so listeners
                    // receive id, receiver and text even if the notification below is never
                    // posted.
                    val intent = Intent("your_action")
                    intent.putExtra("id_extra", messageBody["id"])
                    intent.putExtra("receiver_extra",  messageBody["receiver_id"])
                    intent.putExtra("msg", messageBody["msg"])
                    LocalBroadcastManager.getInstance(this).sendBroadcast(intent)
                }


                "new-comment" -> Intent(applicationContext,
                    ItemDetailsActivity::class.java).apply {
                    putExtra("extra", messageBody["id"])
                    addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
                }
                else -> {
                    Intent(applicationContext, MainActivity::class.java).apply {
                        addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
                    }
                }
            }
            // The stack puts MainActivity under the target, so pressing back from the opened
            // screen lands on MainActivity instead of leaving the app. Request code 0 with
            // FLAG_UPDATE_CURRENT lets a matching earlier PendingIntent be reused with the new
            // extras.
            val resultPendingIntent = TaskStackBuilder.create(getContext()).run {
                addNextIntent(Intent(getContext(), MainActivity::class.java))
                addNextIntent(intent)
                getPendingIntent(
                    0,
                    PendingIntent.FLAG_UPDATE_CURRENT
                )
            }

            val noti= NotificationManagerCompat.from(this)
            // If no PendingIntent is returned, nothing is posted.
            resultPendingIntent?.let {
                // Notification id 0 means each new notification replaces the previous one; only
                // the latest is ever visible.
                noti.notify(
                    0,
                    utils.show(message = messageBody["msg"] ?: "", resultPendingIntent = it)
                )
            }
        }


    }

    /**
     * Firebase calls this whenever the device registration token changes.
     */
    override fun onNewToken(token: String) {
        saveDeviceToken(token)
    }

    private fun saveDeviceToken(token: String) {

        Log.e("onNewDeviceToken : ", token)
    }

}
