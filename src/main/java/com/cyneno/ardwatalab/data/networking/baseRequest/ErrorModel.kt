package com.cyneno.ardwatalab.data.networking.baseRequest

import com.google.gson.annotations.SerializedName

/**
 * Gson reads this from an error body's "message" key; a body without it leaves the message empty.
 */
data class ErrorModel(
    @SerializedName("message")
    val message: String = ""
)
