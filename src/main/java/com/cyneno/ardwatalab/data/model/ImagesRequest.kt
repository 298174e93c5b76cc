/*
 * Holds an id and name as a Parcelable built by hand: writeToParcel writes id then name, and
 * Creator reads them back in that order.
 */
package com.cyneno.ardwatalab.data.model

import android.os.Parcel
import android.os.Parcelable

data class ImagesRequest(
    val id: String = "",
    val name: String = ""
) : Parcelable {

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(id)
        parcel.writeString(name)
    }

    override fun describeContents(): Int {
        return 0
    }

    class Creator : Parcelable.Creator<ImagesRequest> {
        override fun createFromParcel(parcel: Parcel): ImagesRequest {
            // The strings are read in the order writeToParcel wrote them, and !! throws if either
            // read returns null.
            return ImagesRequest(
                parcel.readString()!!,
                parcel.readString()!!
            )
        }

        override fun newArray(size: Int): Array<ImagesRequest?> {
            return arrayOfNulls(size)
        }
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<ImagesRequest> = Creator()
    }
}
