/*
 * Groups one conversation's list-row data (last message, time text, unread count, draft and user
 * profiles) with the AIMConversation it was built from.
 */
package com.tmall.campus.messager.session

import androidx.annotation.Keep

import com.alibaba.dingpaas.aim.AIMConversation
import com.tmall.campus.messager.ExtUserInfo
import com.tmall.campus.messager.system.SystemUserInfo

import java.io.Serializable

@Keep
open class SessionInfo(
    var cid: String?,
    var lastMsg: CharSequence?,
    var timeStr: String?,
    var redCount: Int,
    var draft: String?,
    var selfUserInfo: ExtUserInfo?,
    var otherUserInfo: ExtUserInfo?,
    var systemUserInfo: SystemUserInfo?,
    var origin: AIMConversation
) : Serializable
