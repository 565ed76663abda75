/*
 * Immutable holder for one user entry in the follow-message data; every field is nullable, so
 * readers must handle absent values.
 */
package com.tmall.campus.community.message.bean

import androidx.annotation.Keep

@Keep
data class FollowMessageInfo(
    val age: Int?,
    val authStatus: String?,
    val avatarUrl: String?,
    val backgroundImage: String?,
    val campusDepartmentName: String?,
    val campusName: String?,
    val campusNickName: String?,
    val followedStatus: String?,
    val followedUpdateTime: String?,
    val id: String?,
    val introduction: String?,
    val personalityLabels: List<String>?,
    val sex: Int?,
    val socialAuthStatus: String?,
    val socialAuthType: String?,
    val status: Int?
)
