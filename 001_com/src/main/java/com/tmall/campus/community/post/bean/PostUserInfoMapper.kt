/*
 * Builds a PostUserInfo for the current user from a UserInfo through BaseMapper's transform. The
 * user id is the encrypted synchronous id from UserCenter, not a field of the argument. Profile
 * and social fields come from the argument, and the other positions get fixed strings, nulls and
 * an unknown follow status.
 */
package com.tmall.campus.community.post.bean

import com.tmall.campus.ui.bean.FollowStatus
import com.tmall.campus.ui.bean.PostUserInfo
import com.tmall.campus.user.UserCenter
import com.tmall.campus.user.biz.UserInfo
import com.tmall.campus.utils.BaseMapper
import com.tmall.campus.utils.DecryptUtil

class PostUserInfoMapper : BaseMapper<PostUserInfo, UserInfo>() {
    override fun transform(data: UserInfo, index: Int): PostUserInfo {
        // Nullable values passed through toString() become the text "null" when missing.
        return PostUserInfo(
            DecryptUtil.encryptUserId(UserCenter.getUIDSync()),
            data.campusNickName,
            data.avatarUrl,
            data.studentAuth?.authStatus,
            data.studentAuth?.campusName,
            "1",
            "false",
            "false",
            "false",
            "false",
            transformLabels(data.socialInfo?.personalityTags),
            data.socialInfo?.sex.toString(),
            data.socialInfo?.age.toString(),
            data.socialInfo?.introduction,
            data.socialInfo?.showBirthday.toString(),
            "true",
            null,
            data.socialInfo?.socialAuthType,
            data.socialInfo?.socialAuthStatus,
            null,
            null,
            null,
            null,
            FollowStatus.UNKNOWN.status,
            null,
            null,
        )
    }

    /**
     * Keeps non-blank tag names in order, so ["a", " ", null] gives ["a"]; null tags give an empty
     * list.
     */
    fun transformLabels(tags: List<UserInfo.PersonalTag?>?): List<String> {
        val list = mutableListOf<String>()
        tags?.forEach {
            if (it?.tagName?.isNotBlank() == true) {
                it.tagName?.let { tagName -> list.add(tagName) }
            }
        }
        return list
    }
}
