/*
 * Serializable avatar and nickname pair, kept intact by @Keep under code shrinking.
 */
package com.tmall.campus.messager.system

import androidx.annotation.Keep
import java.io.Serializable

@Keep
data class SystemUserInfo(
    val avatar: String?,
    val nickname: String?,
) : Serializable
