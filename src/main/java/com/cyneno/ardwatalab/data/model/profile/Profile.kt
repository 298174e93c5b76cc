/*
 * Holds one user profile read from JSON: Gson fills each property from the key named in its
 * SerializedName annotation, and the Parcelize plugin generates the Parcelable code so the whole
 * object, nested lists included, can be passed between Android components.
 */
package com.cyneno.ardwatalab.data.model.profile

import android.os.Parcelable
import com.google.gson.annotations.SerializedName
import com.cyneno.ardwatalab.data.model.CategoriesModel
import com.cyneno.ardwatalab.data.model.itemDetails.ImageModel
import com.cyneno.ardwatalab.data.model.userProfile.ViewRateModel
import kotlinx.parcelize.Parcelize

/**
 * Parcelize writes and reads the properties in constructor order, so each nested type (CityId,
 * Field, Product, CategoriesModel, ViewRateModel, ImageModel) must itself be parcelable or the
 * plugin fails at compile time. Gson sets fields by reflection and ignores Kotlin nullability, so
 * a key missing from the JSON can leave non-null properties such as products or image null at
 * runtime.
 */
@Parcelize
data class Profile(
    @SerializedName("id")
    var id: Int,
    @SerializedName("name")
    var name: String,
    @SerializedName("email")
    var email: String,
    @SerializedName("country")
    var country: String,
    @SerializedName("country_id")
    var countryId: Int,
    @SerializedName("city_id")
    var cityId: ArrayList<CityId>?,
    @SerializedName("type")
    var type: String,
    @SerializedName("rate")
    var rate: Int,
    @SerializedName("chats")
    var chats: String,
    @SerializedName("image")
    var image: String,
    @SerializedName("company")
    var company: String?,
    @SerializedName("company_id")
    var companyId: String?,
    @SerializedName("experience")
    var experience: String,
    @SerializedName("address")
    var address: String?,
    @SerializedName("phone")
    var phone: String,
    @SerializedName("commercial")
    var commercial: String?,
    @SerializedName("desc")
    var desc: String?,
    @SerializedName("able")
    var able: Int,
    @SerializedName("fields")
    var fields: ArrayList<Field>?,
    @SerializedName("category_id")
    var categoryId: ArrayList<CategoriesModel>?,
    @SerializedName("sub_categories")
    var subCategories: ArrayList<CategoriesModel>?,
    @SerializedName("products_count")
    var productsCount: Int,
    @SerializedName("products")
    var products: ArrayList<Product>,
    @SerializedName("view_rate")
    var viewRate: ViewRateModel?,
    @SerializedName("user_type")
    var userType: String,
    @SerializedName("view_phone")
    var viewPhone: String,
    @SerializedName("pics")
    var pics: ArrayList<ImageModel>?

): Parcelable
