/*
 * Holds one rating entry with an integer rate, comment and timestamps; the properties keep
 * snake_case names directly instead of using SerializedName.
 */
package com.cyneno.ardwatalab.data.model.userProfile

import android.os.Parcelable
import kotlinx.parcelize.Parcelize

@Parcelize
data class ViewRateModel(
    val comment: String,
    val created_at: String,
    val id: Int,
    val rate: Int,
    val rate_id: Int,
    val updated_at: String,
    val user_id: Int
):Parcelable
