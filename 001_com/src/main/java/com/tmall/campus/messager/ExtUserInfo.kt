/*
 * Holds a chat user's profile and treats them as social when a social authorization type is
 * present; instances are Java-serializable.
 */
package com.tmall.campus.messager

import androidx.annotation.Keep

import java.io.Serializable

@Keep
data class ExtUserInfo(
    var uid: String?,
    val nickname: String?,
    val avatar: String?,
    val sex: String?,
    val campus: String?,
    val introduction: String?,
    var labels: List<String>?,
    val socialAuthType: String?,
    var followedStatus: String?,
    var bizId: String?
) :
    Serializable {
    fun isSocial(): Boolean {
        // Null, empty or whitespace-only values all give false.
        return !socialAuthType.isNullOrBlank()
    }
}
