/*
 * Carries one popup's image, target link and tracking fields, made Parcelable so it can pass
 * through fragment arguments.
 */
package com.tmall.campus.home.popup

import android.os.Parcel
import android.os.Parcelable
import androidx.annotation.Keep

@Keep
data class PopupInfo(
    val taskId: String?,
    val img: String?,
    val jumpUrl: String?,
    val miaozhenStatistics: String?,
    val miaozhenActivityId: String?,
    val miaozhenSpid: String?,
) : Parcelable {
    /**
     * Reads the six strings in the exact order writeToParcel writes them; changing either order
     * alone mixes up the fields.
     */
    constructor(parcel: Parcel) : this(
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString()
    ) {
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(taskId)
        parcel.writeString(img)
        parcel.writeString(jumpUrl)
        parcel.writeString(miaozhenStatistics)
        parcel.writeString(miaozhenActivityId)
        parcel.writeString(miaozhenSpid)
    }

    override fun describeContents(): Int {
        return 0
    }

    /**
     * Parcelable.Creator that rebuilds instances through the Parcel constructor.
     */
    companion object CREATOR : Parcelable.Creator<PopupInfo> {
        override fun createFromParcel(parcel: Parcel): PopupInfo {
            return PopupInfo(parcel)
        }

        override fun newArray(size: Int): Array<PopupInfo?> {
            return arrayOfNulls(size)
        }
    }

}
