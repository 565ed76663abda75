/*
 * Holds a chat image's local path, ossKey and pixel size, and makes it Parcelable by hand:
 * writeToParcel writes the four fields in a fixed order, and CREATOR reads them back in that same
 * order.
 */
package com.tmall.campus.assistant.chat.bean

import android.os.Parcel
import android.os.Parcelable

/**
 * 聊天图片
 */
data class ChatImage(
    val path: String? = null,
    val ossKey: String? = null,
    val width: Int = 0,
    val height: Int = 0
) : Parcelable {
    override fun describeContents(): Int = 0

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(path)
        dest.writeString(ossKey)
        dest.writeInt(width)
        dest.writeInt(height)
    }

    companion object CREATOR : Parcelable.Creator<ChatImage> {
        override fun createFromParcel(parcel: Parcel): ChatImage {
            // The reads must keep the order path, ossKey, width, height; swapping two lines would
            // put values into the wrong fields.
            return ChatImage(
                    path = parcel.readString(),
                    ossKey = parcel.readString(),
                    width = parcel.readInt(),
                    height = parcel.readInt()
                )
        }

        override fun newArray(size: Int): Array<ChatImage?> {
            return arrayOfNulls(size)
        }
    }
}
