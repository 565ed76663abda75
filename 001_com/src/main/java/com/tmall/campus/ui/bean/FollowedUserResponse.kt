/*
 * Wraps a page of FollowedUser entries with a count, reason and pageCursor, all nullable, as a
 * Parcelable.
 */
package com.tmall.campus.ui.bean

import android.os.Parcelable
import androidx.annotation.Keep
import kotlinx.parcelize.Parcelize

@Keep
@Parcelize
data class FollowedUserResponse(
    val count: Int?,
    val list: List<FollowedUser>?,
    val reason: String?,
    val pageCursor: String?
) : Parcelable
