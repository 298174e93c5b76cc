package com.cyneno.ardwatalab.data.model.productDetails

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName

/**
 * A product's unit of measure. id 0 means the product has no unit; name may be null.
 */
data class Unit(
    @SerializedName("id")
    var id: Int,
    @SerializedName("name")
    var name: String?
) : Parcelable {

    // Reads in the order writeToParcel writes: id, then name.
    constructor(parcel: Parcel) : this(
        parcel.readInt(),
        parcel.readString()
    )

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeInt(id)
        parcel.writeString(name)
    }

    override fun describeContents(): Int {
        return 0
    }

    // Naming the companion CREATOR exposes the static CREATOR field that Parcelable lookup
    // expects.
    companion object CREATOR : Parcelable.Creator<Unit> {
        override fun createFromParcel(parcel: Parcel): Unit {
            return Unit(parcel)
        }

        override fun newArray(size: Int): Array<Unit?> {
            return arrayOfNulls(size)
        }
    }
}
