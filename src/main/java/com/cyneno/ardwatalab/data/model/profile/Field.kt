package com.cyneno.ardwatalab.data.model.profile

import android.os.Parcelable
import com.google.gson.annotations.SerializedName
import kotlinx.parcelize.Parcelize

/**
 * One of the categories a contractor works in.
 */
@Parcelize
data class Field(
    @SerializedName("name")
    var name: String,
) : Parcelable
