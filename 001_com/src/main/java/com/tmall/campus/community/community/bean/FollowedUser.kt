/*
 * User profile record for a followed-user list, made Parcelable by hand. writeToParcel writes the
 * fields in declaration order. Nullable Ints get a 0/1 presence flag before their value, while
 * strings and the label list are written directly. Any code that reads this parcel has to consume
 * the values in the same sequence and layout.
 */
package com.tmall.campus.community.community.bean

import android.os.Parcel
import android.os.Parcelable
import androidx.annotation.Keep
import f.z.a.h.b.a.b
import i.c.d_2

@Keep
@d_2
data class FollowedUser(
    /**
     * 年龄
     */
    val age: Int?,
    /**
     * 校内认证状态
     */
    val authStatus: String?,
    /**
     * 头像
     */
    val avatarUrl: String?,
    /**
     * 背景图
     */
    val backgroundImage: String?,
    /**
     * 校内院系
     */
    val campusDepartmentName: String?,
    /**
     * 校园名称
     */
    val campusName: String?,
    /**
     * 校内昵称
     */
    val campusNickName: String?,
    /**
     * 关注状态
     */
    var followedStatus: String?,
    /**
     * 用户id
     */
    val id: String?,
    /**
     * 介绍
     */
    val introduction: String?,
    /**
     * 性格标签
     */
    val personalityLabels: List<String>?,
    /**
     * 性别
     */
    val sex: Int?,
    /**
     * 社交账号认证状态
     */
    val socialAuthStatus: String?,
    /**
     * 社交账号认证类型
     */
    val socialAuthType: String?,
    /**
     * 用户状态
     */
    val status: Int?
) : Parcelable {
    /**
     * Returns 0 because no special objects such as file descriptors are written.
     */
    override fun describeContents() = 0

    override fun writeToParcel(parcel: Parcel, flags: Int) = with(parcel) {
        // For example, age = 20 writes 1 and then 20, while age = null writes only 0. A reader
        // therefore checks the flag before it reads a value.
        if (age == null) {
            writeInt(0)
        } else {
            writeInt(1)
            writeInt(age)
        }
        // Parcel.writeString encodes null on its own, so the nullable strings need no flag.
        writeString(authStatus)
        writeString(avatarUrl)
        writeString(backgroundImage)
        writeString(campusDepartmentName)
        writeString(campusName)
        writeString(campusNickName)
        writeString(followedStatus)
        writeString(id)
        writeString(introduction)
        // writeStringList encodes a null list itself, so no presence flag is written here.
        writeStringList(personalityLabels)
        // sex uses the same flag-then-value layout as age.
        if (sex == null) {
            writeInt(0)
        } else {
            writeInt(1)
            writeInt(sex)
        }
        writeString(socialAuthStatus)
        writeString(socialAuthType)
        // status is written last, also with a flag before its value.
        if (status == null) {
            writeInt(0)
        } else {
            writeInt(1)
            writeInt(status)
        }
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<FollowedUser> = b()
    }

}
