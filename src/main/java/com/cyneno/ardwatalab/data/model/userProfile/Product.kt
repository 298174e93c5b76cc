/*
 * A lighter product shape holding only id, image and name, without Parcelable support.
 */
package com.cyneno.ardwatalab.data.model.userProfile

data class Product(
    val id: Int,
    val image: String,
    val name: String
)
