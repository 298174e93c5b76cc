package com.cyneno.ardwatalab.data.model

/**
 * id is the product a notification points to, and notification_id is the notification itself.
 */
data class NotificationModel(
    val id: String = "",
    val notification_id: String = "",
    val type: String = "",
    val msg: String = "",
    val time: String = ""
)
