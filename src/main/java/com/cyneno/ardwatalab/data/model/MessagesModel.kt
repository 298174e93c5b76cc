/*
 * Immutable message record with the same fields as ChatHeadModel but not Serializable.
 */
package com.cyneno.ardwatalab.data.model

data class MessagesModel(
    val image: String,
    val msg: String,
    val name: String,
    val room: String,
    val time: String,
    val user_id: Int
)
