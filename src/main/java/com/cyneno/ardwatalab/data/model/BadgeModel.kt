/*
 * Serializable holder for chat and data counts plus a key/value pair, all with defaults.
 */
package com.cyneno.ardwatalab.data.model

import java.io.Serializable

data class BadgeModel(
    val chats: Int = 0,
    val data: Int = 0,
    val key : String = "",
    val value: String = ""
): Serializable
