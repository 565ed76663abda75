package com.tmall.campus.push.protocol

import android.os.Parcelable
import androidx.annotation.Keep
import kotlinx.parcelize.Parcelize

/**
 * 消息类
 *
 * @property type 消息类型
 * @property data 业务数据
 */
@Keep
@Parcelize
data class MessageInfo(
    val type: String?,
    val data: String?
) : Parcelable
