/*
 * Gson-mapped response wrapper with key, value and msg strings plus an optional payload of any
 * type T.
 */
package com.cyneno.ardwatalab.data.model

import com.google.gson.annotations.SerializedName

data class BaseModel<T>(
    @SerializedName("key")
    val key: String,
    @SerializedName("value")
    val value: String = "",
    @SerializedName("msg")
    var msg: String?,
    @SerializedName("data")
    var data: T?,
) {
}
