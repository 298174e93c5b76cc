/*
 * Parcelable category entry that nests its own type for subcategories and cities, with mutable
 * selection and check flags for UI state.
 */
package com.cyneno.ardwatalab.data.model

import android.os.Parcelable
import kotlinx.parcelize.Parcelize

@Parcelize
data class CategoriesModel(
    val id: String = "",
    val name: String = "",
    val city_id: Int = 0,
    var isSelected: Boolean = false,
    var isChecked: Boolean = false,
    var subcategories: ArrayList<CategoriesModel>? = arrayListOf(),
    var cities: ArrayList<CategoriesModel>? = arrayListOf()
): Parcelable
