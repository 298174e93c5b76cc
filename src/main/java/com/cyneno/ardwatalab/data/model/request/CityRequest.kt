/*
 * Carries a city's id and name as a Parcelable value, with a default for every argument.
 */
package com.cyneno.ardwatalab.data.model.request

import android.os.Parcelable
import kotlinx.parcelize.Parcelize

@Parcelize
data class CityRequest(
    val id: Int = 0,
    val name: String = ""
) : Parcelable
