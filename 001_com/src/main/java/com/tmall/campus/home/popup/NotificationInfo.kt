/*
 * Holds the id, title and content of a home notice and makes it Parcelable, so it can travel in a
 * dialog's arguments bundle and be rebuilt from it.
 */
package com.tmall.campus.home.popup

import android.os.Parcel
import android.os.Parcelable

import androidx.annotation.Keep

/**
 * 首页运营通知数据
 */
@Keep
data class NotificationInfo(
    val id: String?,
    val title: String?,
    val content: String?
): Parcelable {

    /**
     * Fields are read in the same order writeToParcel writes them: id, title, content. Changing
     * one order without the other swaps the values.
     */
    constructor(parcel: Parcel) : this(
        parcel.readString(),
        parcel.readString(),
        parcel.readString()
    )

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(id)
        parcel.writeString(title)
        parcel.writeString(content)
    }

    override fun describeContents(): Int {
        return 0
    }

    /**
     * Parcelable requires this CREATOR to rebuild instances from a Parcel.
     */
    companion object CREATOR : Parcelable.Creator<NotificationInfo> {
        override fun createFromParcel(parcel: Parcel): NotificationInfo {
            return NotificationInfo(parcel)
        }

        override fun newArray(size: Int): Array<NotificationInfo?> {
            return arrayOfNulls(size)
        }
    }
}
