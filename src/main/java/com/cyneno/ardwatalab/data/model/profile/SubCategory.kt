package com.cyneno.ardwatalab.data.model.profile

import android.os.Parcelable
import com.google.gson.annotations.SerializedName
import kotlinx.parcelize.Parcelize

@Parcelize
data class SubCategory(
    @SerializedName("name")
    var name: String,
) : Parcelable
