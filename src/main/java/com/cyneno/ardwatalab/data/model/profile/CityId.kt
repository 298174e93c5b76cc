package com.cyneno.ardwatalab.data.model.profile

import android.os.Parcelable
import com.google.gson.annotations.SerializedName
import kotlinx.parcelize.Parcelize

/**
 * One of the cities a profile serves.
 */
@Parcelize
data class CityId(
    @SerializedName("city_id")
    var cityId: Int,
    @SerializedName("name")
    var name: String,
) : Parcelable
