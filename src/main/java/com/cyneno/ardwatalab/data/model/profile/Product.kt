/*
 * Holds one product record parsed by Gson, which maps snake_case JSON keys such as created_at and
 * user_type onto camelCase properties.
 */
package com.cyneno.ardwatalab.data.model.profile

import android.os.Parcelable
import com.google.gson.annotations.SerializedName
import kotlinx.parcelize.Parcelize

/**
 * Parcelize generates the Parcelable code, so the whole record can be passed through an Intent or
 * Bundle.
 */
@Parcelize
data class Product(
    @SerializedName("id")
    var id: Int,
    @SerializedName("image")
    var image: String,
    @SerializedName("name")
    var name: String,
    @SerializedName("created_at")
    var createdAt: String,
    @SerializedName("user")
    var user: String,
    @SerializedName("city")
    var city: String,
    @SerializedName("type")
    var type: String,
    @SerializedName("user_type")
    var userType: String,
) : Parcelable
