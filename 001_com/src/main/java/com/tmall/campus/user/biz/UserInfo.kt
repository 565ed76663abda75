/*
 * Holds a user's profile as nested records whose fields are nearly all nullable, each marked with
 * @Keep so code shrinkers keep its classes and members. The only logic is isStudentOrSeniorAuthed,
 * which reads the two StudentAuth records to decide authentication.
 */
package com.tmall.campus.user.biz

import androidx.annotation.Keep
import com.tmall.campus.ui.enums.AuthStatus

/**
 * isLocalGenerate is the only non-null field here, so every construction must supply it.
 */
@Keep
data class UserInfo(
    val socialInfo: SocialInfo?,
    val midNickName: String?,
    val campusNickName: String?,
    val phone: String?,
    val realNameAuthentication: RealNameAuthentication?,
    val studentAuth: StudentAuth?,
    val seniorStudentAuth: StudentAuth?,
    val avatarUrl: String?,
    val doHaveLogin: Boolean?,
    val weChatInfo: WechatInfo?,
    val taobaoInfo: TaobaoInfo?,
    val aliPayInfo: AliPayInfo?,
    val isLocalGenerate: Boolean,
    val invitationCode: String?,
    val bindInvitationTimeStamp: Long?,
    val openUserId: String?,
    val vdInfo: VDInfo?,
    val memberInfo: MemberInfo?
) {
    /**
     * isOneself is the one mutable property among these records; since data-class equals and
     * hashCode include it, changing it alters both.
     */
    @Keep
    data class SocialInfo(
        val encryptUserId: String?,
        val sex: Int?,
        val sexModified: Boolean?,
        val age: Int?,
        val birthday: String?,
        val showBirthday: Boolean?,
        val departmentId: Int?,
        val departmentName: String?,
        val introduction: String?,
        val personalityTags: List<PersonalTag>?,
        var isOneself: String?,
        val socialAuthType: String?,
        val socialAuthStatus: String?
    )

    @Keep
    data class PersonalTag(
        val isCustom: Boolean?,
        val tagId: String?,
        val tagName: String?
    )

    @Keep
    data class RealNameAuthentication(
        val verified: Boolean?
    )

    /**
     * Shared by the studentAuth and seniorStudentAuth fields.
     */
    @Keep
    data class StudentAuth(
        val campusName: String?,
        val authStatus: String?,
        val enrollmentTime: String?,
        val passAuth: Boolean?,
        val successBy: String?,
        val ext: String?
    )

    @Keep
    data class VDInfo(
        val isSyncAccount: Boolean?,
        val bindSuccess: Boolean?
    )

    @Keep
    data class MemberInfo(
        val cardName: String?,
        val cardType: String?,
        val expireTime: String?,
        val expired: Boolean?,
        val upgradeUrl: String?
    )

    /**
     * Checks the student record first, then the senior record, comparing only authStatus with
     * AuthStatus.AUTHENTICATED.value; passAuth is never read. Example: student status unverified
     * but senior status authenticated returns true through the second check.
     */
    fun isStudentOrSeniorAuthed(): Boolean {
        if (studentAuth?.authStatus == AuthStatus.AUTHENTICATED.value) {
            return true
        }

        if (seniorStudentAuth?.authStatus == AuthStatus.AUTHENTICATED.value) {
            return true
        }

        return false
    }
}
