/*
 * Models a nested fastjson response where every layer is nullable, so reaching the invite details
 * takes a null check at each of three wrapper levels.
 */
package com.tmall.campus.home.main.bean

import androidx.annotation.Keep
import com.alibaba.fastjson.annotation.JSONField

@Keep
data class InviteStudentResourceCode(
    val moduleName: String?,
    @JSONField(name = "invite-student")
    val inviteStudentCode: InviteStudentCode?
) {
    @Keep
    data class InviteStudentCode(
        val data: InviteStudentData?
    )

    @Keep
    data class InviteStudentData(
        val inviteStudent: InviteStudentInfo?
    )

    /**
     * Innermost record: banner image, university name and id, and whether one-key auth is shown.
     */
    @Keep
    data class InviteStudentInfo(
        val showOneKeyAuth: Boolean?,
        val bannerImg: String?,
        val universityName: String?,
        val universityId: Long?
    )
}
