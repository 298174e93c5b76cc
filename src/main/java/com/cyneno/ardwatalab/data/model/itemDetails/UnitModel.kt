package com.cyneno.ardwatalab.data.model.itemDetails

import com.google.gson.annotations.SerializedName
import java.io.Serializable

/**
 * A product's unit of measure. Serializable because ItemDetailsModel parcels it with
 * writeSerializable.
 */
data class UnitModel(
    @SerializedName("id")
    var id: Int = 0,
    @SerializedName("name")
    var name: String? = null
) : Serializable
