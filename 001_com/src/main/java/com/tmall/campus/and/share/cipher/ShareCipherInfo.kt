/*
 * Carries the share card returned for a share cipher: link title, description, URL, image,
 * business type and parameter, sharer nick and avatar, action and button texts, and the cipher
 * itself, all nullable. It implements Parcelable by hand, so the secondary constructor must read
 * strings in the same order that writeToParcel writes them.
 */
package com.tmall.campus.and.share.cipher

import android.os.Parcel
import android.os.Parcelable
import androidx.annotation.Keep

/**
 * Keeps the class and its members from being removed or renamed by code shrinking.
 */
@Keep
data class ShareCipherInfo(
    val shareLinkTitle: String?,
    val shareLinkDesc: String?,
    val shareLinkUrl: String?,
    val shareLinkImage: String?,
    val shareLinkBusinessType: String?,
    val businessParam: String?,
    val userNick: String?,
    val avatar: String?,
    val actionText: String?,
    val buttonText: String?,
    val cipher: String?,
) : Parcelable {
    /**
     * Reads the eleven strings by position, so a new field must be inserted at the same place here
     * and in writeToParcel.
     */
    constructor(parcel: Parcel) : this(
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString()
    )

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(shareLinkTitle)
        parcel.writeString(shareLinkDesc)
        parcel.writeString(shareLinkUrl)
        parcel.writeString(shareLinkImage)
        parcel.writeString(shareLinkBusinessType)
        parcel.writeString(businessParam)
        parcel.writeString(userNick)
        parcel.writeString(avatar)
        parcel.writeString(actionText)
        parcel.writeString(buttonText)
        parcel.writeString(cipher)
    }

    override fun describeContents(): Int {
        return 0
    }

    /**
     * Named CREATOR so Android's Parcelable machinery finds it as the class's static CREATOR
     * field.
     */
    companion object CREATOR : Parcelable.Creator<ShareCipherInfo> {
        override fun createFromParcel(parcel: Parcel): ShareCipherInfo {
            return ShareCipherInfo(parcel)
        }

        override fun newArray(size: Int): Array<ShareCipherInfo?> {
            return arrayOfNulls(size)
        }
    }
}
