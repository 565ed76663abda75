/*
 * Carries one user's ranking entry: profile text plus point and rank values, all as nullable
 * strings.
 */
package com.tmall.campus.ui.bean

import androidx.annotation.Keep
import java.io.Serializable

@Keep
data class RankInfo(
    val authStatus: String?,
    val avatarUrl: String?,
    val campusName: String?,
    val campusNickName: String?,
    val introduction: String?,
    val lastGiveTime: String?,
    val point: String?,
    val rank: String?,
    val sex: String?,
    val status: String?,
    val userId: String?
) : Serializable
