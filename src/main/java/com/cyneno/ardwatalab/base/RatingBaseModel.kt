/*
 * Key/value pair whose generic payload Gson reads from the JSON field msg.
 */
package com.cyneno.ardwatalab.base

import com.google.gson.annotations.SerializedName

data class RatingBaseModel<T>(
    val key: String,
    val value: String = "",

    @SerializedName("msg") var data: T
)
