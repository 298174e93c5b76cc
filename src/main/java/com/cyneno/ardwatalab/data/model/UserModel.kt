package com.cyneno.ardwatalab.data.model

import com.google.gson.annotations.SerializedName
import java.io.Serializable

/**
 * The signed-in user, as the server returns it and as Preferences stores it in JSON. type is
 * "user" or "contractor"; a contractor who has not completed registration has an empty company.
 */
data class UserModel(
    @SerializedName("id")
    var id: Int = 0,
    @SerializedName("name")
    var name: String = "",
    @SerializedName("email")
    var email: String = "",
    @SerializedName("phone")
    var phone: String = "",
    @SerializedName("image")
    var image: String = "",
    @SerializedName("type")
    var type: String = "",
    @SerializedName("company")
    var company: String = "",
    @SerializedName("company_id")
    var companyId: String? = null
) : Serializable
