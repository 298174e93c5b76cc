/*
 * The code and key fields are fixed, while user_id, value and msg are mutable, nullable and
 * default to null.
 */
package com.cyneno.ardwatalab.data.model

import java.io.Serializable

data class ForgetPasswordModel(
    val code: Int,
    val key: String,
    var user_id: Int? = null,
    var value: String? = null,
    var msg: String? = null) : Serializable
