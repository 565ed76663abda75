/*
 * A session list entry that stands for several merged sessions: it passes the usual session fields
 * and the AIMConversation straight to SessionInfo, and adds a list for the merged ones.
 */
package com.tmall.campus.messager.service.api

import androidx.annotation.Keep
import com.alibaba.dingpaas.aim.AIMConversation
import com.tmall.campus.messager.session.bean.SessionInfo
import com.tmall.campus.messager.system.SystemUserInfo
import com.tmall.campus.route.bean.ExtUserInfo
import java.io.Serializable

/**
 * 描述：特殊SessionInfo，持有合并在一起的多个session
 */
@Keep
class CombineSessionInfo(
    cid: String?,
    lastMsg: CharSequence?,
    timeStr: String?,
    redCount: Int,
    draft: String?,
    selfUserInfo: ExtUserInfo?,
    otherUserInfo: ExtUserInfo?,
    systemUserInfo: SystemUserInfo?,
    origin: AIMConversation
) : SessionInfo(
    cid,
    lastMsg,
    timeStr,
    redCount,
    draft,
    selfUserInfo,
    otherUserInfo,
    systemUserInfo,
    origin
), Serializable {
    /**
     * Starts empty and is filled by callers; ArrayList is Serializable, so it can travel with this
     * object.
     */
    var sessionInfoList = arrayListOf<SessionInfo>()
}
