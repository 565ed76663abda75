/*
 * Holds a ranked user's nickname, id and avatar URL, all nullable strings.
 */
package com.tmall.campus.community.topic.bean

import androidx.annotation.Keep
import java.io.Serializable

@Keep
data class VoteRankUser(
    val campusNickName: String?,
    val id: String?,
    val avatarUrl: String?
) : Serializable
