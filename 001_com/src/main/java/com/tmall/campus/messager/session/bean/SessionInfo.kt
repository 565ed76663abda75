/*
 * Holds one row of the session list: last message, time text, unread count, draft and parsed
 * profiles, plus origin, the conversation SessionSort ranks by.
 */
package com.tmall.campus.messager.session.bean

import androidx.annotation.Keep
import com.alibaba.dingpaas.aim.AIMConversation
import com.tmall.campus.messager.system.SystemUserInfo
import com.tmall.campus.route.bean.ExtUserInfo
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
