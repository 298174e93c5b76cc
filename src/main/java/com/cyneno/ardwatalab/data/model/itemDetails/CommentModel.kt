package com.cyneno.ardwatalab.data.model.itemDetails

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName

/**
 * A comment on a product: the commenter's id, name and image, the text, when it was written and
 * the commenter's rating. chats is the chat room with the commenter, and user holds the
 * commenter's contact data. Every field has a default, so a comment can be built locally before
 * the server has it.
 */
data class CommentModel(
    @SerializedName("user_id")
    var userId: Int = 0,
    @SerializedName("name")
    var name: String = "",
    @SerializedName("comment")
    var comment: String = "",
    @SerializedName("date")
    var date: String = "",
    @SerializedName("rate")
    var rate: Float = 0f,
    @SerializedName("image")
    var image: String = "",
    @SerializedName("chats")
    var chats: String? = null,
    @SerializedName("user")
    var user: User = User()
) : Parcelable {

    data class User(
        @SerializedName("id")
        var id: Int = 0,
        @SerializedName("name")
        var name: String = "",
        @SerializedName("email")
        var email: String = "",
        @SerializedName("rate")
        var rate: Float = 0f,
        @SerializedName("phone")
        var phone: String = ""
    )

    // Reads fields in exactly the order writeToParcel writes them; the user's fields follow the
    // comment's own.
    constructor(parcel: Parcel) : this(
        parcel.readInt(),
        parcel.readString()!!,
        parcel.readString()!!,
        parcel.readString()!!,
        parcel.readFloat(),
        parcel.readString()!!,
        parcel.readString(),
        User(
            parcel.readInt(),
            parcel.readString()!!,
            parcel.readString()!!,
            parcel.readFloat(),
            parcel.readString()!!
        )
    )

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeInt(userId)
        parcel.writeString(name)
        parcel.writeString(comment)
        parcel.writeString(date)
        parcel.writeFloat(rate)
        parcel.writeString(image)
        parcel.writeString(chats)
        parcel.writeInt(user.id)
        parcel.writeString(user.name)
        parcel.writeString(user.email)
        parcel.writeFloat(user.rate)
        parcel.writeString(user.phone)
    }

    override fun describeContents(): Int {
        return 0
    }

    // Naming the companion CREATOR exposes the static CREATOR field that Parcelable lookup
    // expects.
    companion object CREATOR : Parcelable.Creator<CommentModel> {
        override fun createFromParcel(parcel: Parcel): CommentModel {
            return CommentModel(parcel)
        }

        override fun newArray(size: Int): Array<CommentModel?> {
            return arrayOfNulls(size)
        }
    }
}
