/*
 * Holds the full details of one listed item, with each property mapped to a JSON key through
 * Gson's SerializedName, and lets the record pass between Android components as a Parcelable.
 * writeToParcel flattens the properties in a fixed order, writing each list as its count followed
 * by its elements. The nested Creator reads them back in exactly that order. Any change to the
 * order or type of a property must be made in both methods together, or every value after it is
 * read into the wrong place.
 */
package com.cyneno.ardwatalab.data.model.itemDetails

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName

data class ItemDetailsModel(
    @SerializedName("id") var id: Int = 0,
    @SerializedName("images") var images: ArrayList<ImageModel> = arrayListOf(),
    @SerializedName("name") var name: String = "",
    @SerializedName("category") var category: String = "",
    @SerializedName("category_id") var categoryId: Int = 0,
    @SerializedName("sub_category") var subCategory: String = "",
    @SerializedName("sub_category_id") var subCategoryId: Int = 0,
    @SerializedName("city_id") var cityId: Int = 0,
    @SerializedName("city") var city: String = "",
    @SerializedName("address") var address: String? = null,
    @SerializedName("lat") var lat: String? = null,
    @SerializedName("lng") var lng: String? = null,
    @SerializedName("type") var type: String = "",
    @SerializedName("user") var user: String = "",
    @SerializedName("user_id") var userId: Int = 0,
    @SerializedName("user_ads") var userAds: Int = 0,
    @SerializedName("from") var from: Int = 0,
    @SerializedName("to") var to: Int = 0,
    @SerializedName("unit") var unit: UnitModel = UnitModel(),
    @SerializedName("desc") var desc: String = "",
    @SerializedName("chats") var chats: String = "",
    @SerializedName("fav") var fav: String = "",
    @SerializedName("comments") var comments: ArrayList<CommentModel> = arrayListOf(),
    @SerializedName("show_phone") var showPhone: String = "",
    @SerializedName("phone") var phone: String = "",
    @SerializedName("country_name") var countryName: String = "",
    @SerializedName("country_id") var countryId: Int = 0
) : Parcelable {

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeInt(id)
        // The count comes first so the reader knows how many images follow; an empty list writes 0
        // and no elements.
        parcel.writeInt(images.size)
        images.forEach {
            // Each image writes itself inline with no null marker or class name, so the reader
            // must rebuild it with ImageModel.CREATOR rather than a generic readParcelable.
            it.writeToParcel(parcel,flags)
        }
        parcel.writeString(name)
        parcel.writeString(category)
        parcel.writeInt(categoryId)
        parcel.writeString(subCategory)
        parcel.writeInt(subCategoryId)
        parcel.writeInt(cityId)
        parcel.writeString(city)
        // address, lat and lng are the only nullable strings; writeString records the null, and
        // the reader keeps these three reads without !!.
        parcel.writeString(address)
        parcel.writeString(lat)
        parcel.writeString(lng)
        parcel.writeString(type)
        parcel.writeString(user)
        parcel.writeInt(userId)
        parcel.writeInt(userAds)
        parcel.writeInt(from)
        parcel.writeInt(to)
        // unit travels through Java serialization instead of Parcelable, so UnitModel must
        // implement Serializable, and the reader casts the result back to UnitModel.
        parcel.writeSerializable(unit)
        parcel.writeString(desc)
        parcel.writeString(chats)
        parcel.writeString(fav)
        // Same count-then-elements layout as images, read back through CommentModel.CREATOR.
        parcel.writeInt(comments.size)
        comments.forEach {
            it.writeToParcel(parcel,flags)
        }
        parcel.writeString(showPhone)
        parcel.writeString(phone)
        parcel.writeString(countryName)
        parcel.writeInt(countryId)
    }

    // 0 declares that the flattened data holds no file descriptors.
    override fun describeContents(): Int {
        return 0
    }

    // Each !! read expects the writer to have put a non-null string at that position; a parcel
    // laid out differently throws at the first null found there.
    class Creator : Parcelable.Creator<ItemDetailsModel> {
        // Fields are read in the same order writeToParcel writes them
        override fun createFromParcel(parcel: Parcel): ItemDetailsModel {
            return ItemDetailsModel(
                parcel.readInt(),
                parcel.readInt().let { size ->
                    ArrayList<ImageModel>(size).apply {
                        // For a count of 3, exactly three ImageModel records are consumed, leaving
                        // the parcel positioned at name.
                        repeat(size) {
                            add(ImageModel.CREATOR.createFromParcel(parcel))
                        }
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
                parcel.readString(),
                parcel.readString(),
                parcel.readString()!!,
                parcel.readString()!!,
                parcel.readInt(),
                parcel.readInt(),
                parcel.readInt(),
                parcel.readInt(),
                parcel.readSerializable() as UnitModel,
                parcel.readString()!!,
                parcel.readString()!!,
                parcel.readString()!!,
                parcel.readInt().let { size ->
                    ArrayList<CommentModel>(size).apply {
                        // Reading stops after size comments, so showPhone, phone, countryName and
                        // countryId follow in the same order they were written.
                        repeat(size) {
                            add(CommentModel.CREATOR.createFromParcel(parcel))
                        }
                    }
                },
                parcel.readString()!!,
                parcel.readString()!!,
                parcel.readString()!!,
                parcel.readInt()
            )
        }

        /**
         * Required by Parcelable.Creator for building typed arrays; the slots start null and are
         * filled by the caller.
         */
        override fun newArray(size: Int): Array<ItemDetailsModel?> {
            return arrayOfNulls(size)
        }
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<ItemDetailsModel> = Creator()
    }
}
