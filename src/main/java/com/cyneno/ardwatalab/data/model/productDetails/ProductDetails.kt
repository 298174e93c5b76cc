/*
 * ProductDetails holds one product listing as Gson fills it from JSON keys, and can travel between
 * Android components as a Parcelable. The secondary constructor reads values back in exactly the
 * order writeToParcel writes them. Lists go out as a count followed by each element, and nullable
 * doubles go out as a 0/1 flag followed by the value. A field added or moved on one side must
 * change at the same position on the other.
 */
package com.cyneno.ardwatalab.data.model.productDetails

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName
import com.cyneno.ardwatalab.data.model.itemDetails.CommentModel
import com.cyneno.ardwatalab.data.model.itemDetails.ImageModel

/**
 * When deserializing, country takes its value from either the "country_name" key or the "country"
 * key.
 */
data class ProductDetails(
    @SerializedName("id")
    var id: Int,
    @SerializedName("images")
    var images: ArrayList<ImageModel>,
    @SerializedName("name")
    var name: String,
    @SerializedName("category")
    var category: String,
    @SerializedName("category_id")
    var categoryId: Int,
    @SerializedName("sub_category")
    var subCategory: String,
    @SerializedName("sub_category_id")
    var subCategoryId: Int,
    @SerializedName("city_id")
    var cityId: Int,
    @SerializedName("city")
    var city: String,
    @SerializedName("address")
    var address: String?,
    @SerializedName("lat")
    var lat: Double?,
    @SerializedName("lng")
    var lng: Double?,
    @SerializedName("type")
    var type: String,
    @SerializedName("user")
    var user: String,
    @SerializedName("user_id")
    var userId: Int,
    @SerializedName("user_ads")
    var userAds: Int,
    @SerializedName("from")
    var from: Double = 0.0,
    @SerializedName("to")
    var to: Double = 0.0,
    @SerializedName("unit")
    var unit: Unit,
    @SerializedName("desc")
    var desc: String,
    @SerializedName("chats")
    var chats: String,
    @SerializedName("fav")
    var fav: String,
    @SerializedName("comments")
    var comments: ArrayList<CommentModel>,
    @SerializedName("show_phone")
    var showPhone: String?,

    @SerializedName("phone")
    var phone :String,
    @SerializedName(value = "country_name",alternate = ["country"])
    var country :String?,
    @SerializedName("country_id")
    var countryId:String?




) :Parcelable{
    // Each read consumes the next value in the stream. The !! on non-nullable String fields throws
    // if the stream holds a null at that position.
    constructor(parcel: Parcel) : this(
        parcel.readInt(),
        ArrayList<ImageModel>().apply {
            // The count is read once when the range is built, then that many images are read. A
            // count of 2 reads two ImageModels, and a count of 0 reads none.
            for (i in 0 until parcel.readInt()) {
                add(ImageModel.CREATOR.createFromParcel(parcel))
            }
        },
        parcel.readString()!!,
        parcel.readString()!!,
        parcel.readInt(),
        parcel.readString()!!,
        parcel.readInt(),
        parcel.readInt(),
        parcel.readString()!!,
        parcel.readString(),
        parcel.run { if (readInt()==0) null else readDouble()},
        parcel.run { if (readInt()==0) null else readDouble()},
        parcel.readString()!!,
        parcel.readString()!!,
        parcel.readInt(),
        parcel.readInt(),
        parcel.readDouble(),
        parcel.readDouble(),
        Unit.CREATOR.createFromParcel(parcel),

        parcel.readString()!!,
        parcel.readString()!!,
        parcel.readString()!!,
        ArrayList<CommentModel>().apply{
            for (i in 0 until parcel.readInt()) {
                add(CommentModel.CREATOR.createFromParcel(parcel))
            }
        },
        parcel.readString(),
        parcel.readString()!!,
        parcel.readString(),
        parcel.readString()
    )

    // The write order here is the contract with the Parcel constructor above.
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeInt(id)
        // The size is written first so the reader knows how many images follow. An empty list
        // writes only 0.
        parcel.writeInt(images.size)
        images.forEach {
            it.writeToParcel(parcel,flags)
        }
        parcel.writeString(name)
        parcel.writeString(category)
        parcel.writeInt(categoryId)
        parcel.writeString(subCategory)
        parcel.writeInt(subCategoryId)
        parcel.writeInt(cityId)
        parcel.writeString(city)
        parcel.writeString(address)
        // nullable coordinates: presence flag, then the value if present
        parcel.run{
            // For example, lat 24.5 writes 1 and then 24.5, while a null lat writes just 0.
            lat ?.let { writeInt(1); writeDouble(it) }
                ?: writeInt(0)
            lng ?.let { writeInt(1); writeDouble(it) }
                ?: writeInt(0)
        }
        parcel.writeString(type)
        parcel.writeString(user)
        parcel.writeInt(userId)
        parcel.writeInt(userAds)
        parcel.writeDouble(from)
        parcel.writeDouble(to)
        // The unit writes its fields inline with no null marker, so the reader calls its CREATOR
        // directly. It exposes a CREATOR, so it is not kotlin.Unit.
        unit.writeToParcel(parcel,flags)
        parcel.writeString(desc)
        parcel.writeString(chats)
        parcel.writeString(fav)
        // The comments list uses the same count-then-elements scheme as images.
        parcel.writeInt(comments.size)
        comments.forEach {
            it.writeToParcel(parcel,flags)
        }
        // writeString and readString carry null themselves, so nullable strings need no flag.
        parcel.writeString(showPhone)
        parcel.writeString(phone)
        parcel.writeString(country)
        parcel.writeString(countryId)
    }

    // Returning 0 declares that the contents hold no file descriptors.
    override fun describeContents(): Int {
        return 0
    }

    // Parcelable unmarshalling looks up this CREATOR. newArray returns an array of the requested
    // size filled with nulls.
    companion object CREATOR : Parcelable.Creator<ProductDetails> {
        override fun createFromParcel(parcel: Parcel): ProductDetails {
            return ProductDetails(parcel)
        }

        override fun newArray(size: Int): Array<ProductDetails?> {
            return arrayOfNulls(size)
        }
    }
}
