/*
 * Holds one user's profile fields and follow state, all nullable, so the object can be passed
 * inside Android Parcels.
 */
package com.tmall.campus.ui.bean

import android.os.Parcelable
import androidx.annotation.Keep
import kotlinx.parcelize.Parcelize

/**
 * Only followedStatus is a var, so it can be updated in place after construction.
 */
@Keep
@Parcelize
data class FollowedUser(
    val age: Int?,
    val authStatus: String?,
    val avatarUrl: String?,
    val backgroundImage: String?,
    val campusDepartmentName: String?,
    val campusName: String?,
    val campusNickName: String?,
    var followedStatus: String?,
    val id: String?,
    val introduction: String?,
    val personalityLabels: List<String>?,
    val sex: Int?,
    val socialAuthStatus: String?,
    val socialAuthType: String?,
    val status: Int?,
): Parcelable
