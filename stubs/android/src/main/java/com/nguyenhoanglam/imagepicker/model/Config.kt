// Stand-in for the image picker library (com.nguyenhoanglam.imagepicker), which no registry
// reachable here serves: only the members this app calls. This file: the picker's settings, and
// the ROOT_DIR_DCIM constant the app reads as Config.ROOT_DIR_DCIM.
package com.nguyenhoanglam.imagepicker.model

import android.os.Parcel
import android.os.Parcelable

/** The settings one ImagePicker.Builder collected; parcelable so it can travel in an Intent. */
class Config(
    val isFolderMode: Boolean,
    val folderTitle: String?,
    val rootDirectoryName: String?,
    val directoryName: String?,
    val isMultipleMode: Boolean,
    val isShowNumberIndicator: Boolean,
    val maxSize: Int,
    val limitMessage: String?,
    val requestCode: Int
) : Parcelable {

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeInt(if (isFolderMode) 1 else 0)
        dest.writeString(folderTitle)
        dest.writeString(rootDirectoryName)
        dest.writeString(directoryName)
        dest.writeInt(if (isMultipleMode) 1 else 0)
        dest.writeInt(if (isShowNumberIndicator) 1 else 0)
        dest.writeInt(maxSize)
        dest.writeString(limitMessage)
        dest.writeInt(requestCode)
    }

    override fun describeContents(): Int = 0

    companion object CREATOR : Parcelable.Creator<Config> {
        /** The name of the shared camera-pictures directory (Environment.DIRECTORY_DCIM). */
        const val ROOT_DIR_DCIM: String = "DCIM"

        override fun createFromParcel(source: Parcel): Config = Config(
            source.readInt() != 0,
            source.readString(),
            source.readString(),
            source.readString(),
            source.readInt() != 0,
            source.readInt() != 0,
            source.readInt(),
            source.readString(),
            source.readInt()
        )

        override fun newArray(size: Int): Array<Config?> = arrayOfNulls(size)
    }
}
