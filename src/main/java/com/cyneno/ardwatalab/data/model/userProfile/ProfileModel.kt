/*
 * Defines a user profile as a data class that kotlinx.parcelize makes Parcelable, so a whole
 * profile can be passed between Android components in one piece.
 */
package com.cyneno.ardwatalab.data.model.userProfile

import android.os.Parcelable
import com.cyneno.ardwatalab.data.model.CategoriesModel
import com.cyneno.ardwatalab.data.model.itemDetails.ImageModel
import kotlinx.parcelize.Parcelize
import java.util.ArrayList

/**
 * Parcelize writes every constructor property in order, so CategoriesModel, ImageModel and
 * ViewRateModel must be parcelable. Data-class equality and hashCode cover all properties,
 * comparing the lists by content. Because the var fields can change, a profile used as a map key
 * stops matching after an edit.
 */
@Parcelize
data class ProfileModel(
    var id:Int,
    var name:String,
    var email:String,
    var country:String?,
    var countryId:Int?,
    var city:String?,
    var cityId:ArrayList<CategoriesModel>?,
    var type:String,
    var rate:Int,
    var chats:String,
    var image:String,
    var company:String,
    var experience:String,
    var address:String,
    var phone:String,
    var commercial:String?,
    var desc:String,
    var able:Int,
    var productsCount:Int,
    var fields:ArrayList<CategoriesModel>?,
    var viewRate: String?,
    var userType: String?,
    val city_id:ArrayList<CategoriesModel>?,
    val category_id: ArrayList<CategoriesModel>?,
    val sub_categories: ArrayList<CategoriesModel>?,
    val country_id:Int,
    val products_count:Int,
    val view_phone:String,
    val pics:ArrayList<ImageModel>?,
    val view_rate:ViewRateModel?
) : Parcelable
