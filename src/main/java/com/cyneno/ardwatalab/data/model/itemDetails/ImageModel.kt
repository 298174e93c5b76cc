package com.cyneno.ardwatalab.data.model.itemDetails

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName
import java.io.Serializable

/**
 * One image of a product or a profile. id 0 marks an image picked on the device and not yet on
 * the server; image is then the local path. It is Parcelable for the models that parcel it and
 * Serializable for the zoom screen's list extra.
 */
data class ImageModel(
    @SerializedName("id")
    var id: Int,
    @SerializedName("image")
    var image: String?
) : Parcelable, Serializable {

    // Reads in the order writeToParcel writes: id, then image.
    constructor(parcel: Parcel) : this(
        parcel.readInt(),
        parcel.readString()
    )

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeInt(id)
        parcel.writeString(image)
    }

    override fun describeContents(): Int {
        return 0
    }

    // Naming the companion CREATOR exposes the static CREATOR field that Parcelable lookup
    // expects.
    companion object CREATOR : Parcelable.Creator<ImageModel> {
        override fun createFromParcel(parcel: Parcel): ImageModel {
            return ImageModel(parcel)
        }

        override fun newArray(size: Int): Array<ImageModel?> {
            return arrayOfNulls(size)
        }
    }
}
