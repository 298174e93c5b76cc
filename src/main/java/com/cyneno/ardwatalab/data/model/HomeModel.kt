/*
 * Immutable Serializable record of eight fields: one Int id and seven strings describing an item
 * and its user.
 */
package com.cyneno.ardwatalab.data.model

import java.io.Serializable

data class HomeModel(
    val city: String,
    val created_at: String,
    val id: Int,
    val image: String,
    val name: String,
    val user: String,
    val type: String,
    val user_type: String,
) : Serializable
