/*
 * Immutable-by-default profile record for a post's author, with nested reason and tag records;
 * every type is Serializable, and a few fields stay mutable for updates after construction.
 */
package com.tmall.campus.ui.bean

import androidx.annotation.Keep
import java.io.Serializable

@Keep
data class PostUserInfo(
    val id: String?,
    val campusNickName: String?,
    val avatarUrl: String?,
    val authStatus: String?,
    val campusName: String?,
    val campusDepartmentName: String?,
    val status: String?,
    val activeBlocked: String?,
    val passiveBlocked: String?,
    val isForbidden: String?,
    val personalityLabels: List<String>?,
    val sex: String?,
    val age: String?,
    val introduction: String?,
    val showBirthday: String?,
    var isOneself: String?,
    val backgroundImage: String?,
    val socialAuthType: String?,
    val socialAuthStatus: String?,
    val recommendReason: RecommendReason?,
    var followCount: String?,
    var fansCount: String?,
    var postPraiseCount: String?,
    var followedStatus: String?,
    var recommendTag: RecommendTag?,
    val vipType: String? = null
) : Serializable {
    /**
     * Nested types must also be Serializable, or serializing a PostUserInfo with a non-null
     * recommendReason or recommendTag throws NotSerializableException.
     */
    @Keep
    data class RecommendReason(
        val name: String?,
        val type: String?,
        val desc: String?
    ) : Serializable

    @Keep
    data class RecommendTag(
        val color: String?,
        val icon: String?,
        val tag: String?
    ) : Serializable
}
