/*
 * Immutable record of one chat's display fields, implementing Serializable for Java serialization.
 */
package com.cyneno.ardwatalab.data.model

import java.io.Serializable

data class ChatHeadModel(
    val image: String,
    val msg: String,
    val name: String,
    val room: String,
    val time: String,
    val user_id: Int
) : Serializable
