/*
 * One page of followed users, with a count, an optional reason and a pageCursor, made Parcelable
 * by hand. Nullable values are written with a 0/1 presence flag. The list writes its size and
 * then, for each entry, a flag followed by that entry's own fields.
 */
package com.tmall.campus.community.community.bean

import android.os.Parcel
import android.os.Parcelable
import androidx.annotation.Keep
import f.z.a.h.b.a.c_2
import i.c.d_2

@Keep
@d_2
data class FollowedUserResponse(

    val count: Int?,
    val list: List<FollowedUser>?,
    val reason: String?,
    val pageCursor: String?
) : Parcelable {
    override fun describeContents() = 0

    override fun writeToParcel(parcel: Parcel, flags: Int) = with(parcel) {
        if (count == null) {
            writeInt(0)
        } else {
            writeInt(1)
            writeInt(count)
        }
        if (list == null) {
            writeInt(0)
        } else {
            writeInt(1)
            // For example, a list of two users writes 1 and 2, then 1 and the fields of each user
            // in turn.
            writeInt(list.size)
            list.forEach {
                if (it == null) {
                    writeInt(0)
                } else {
                    writeInt(1)
                    // This nests FollowedUser's own layout inline, so a reader must parse it in
                    // the same order.
                    it.writeToParcel(parcel, flags)
                }
            }
        }
        // reason and pageCursor come after the list, so a reader must read all of the list entries
        // first.
        writeString(reason)
        writeString(pageCursor)
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<FollowedUserResponse> = c_2()
    }
}
