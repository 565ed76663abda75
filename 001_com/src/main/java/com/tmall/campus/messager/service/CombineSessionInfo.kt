/*
 * Extends a session entry with a list of further session entries, passing every constructor
 * argument unchanged to SessionInfo.
 */
package com.tmall.campus.messager.service

import androidx.annotation.Keep

import com.alibaba.dingpaas.aim.AIMConversation
import com.tmall.campus.messager.ExtUserInfo
import com.tmall.campus.messager.session.SessionInfo
import com.tmall.campus.messager.system.SystemUserInfo

import java.io.Serializable

/**
 * Keep stops code shrinking from removing or renaming this class.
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
) : SessionInfo(cid, lastMsg, timeStr, redCount, draft, selfUserInfo, otherUserInfo, systemUserInfo, origin), Serializable {
    /**
     * Starts empty for each instance and nothing here fills it, so entries must be added after
     * construction.
     */
    var sessionInfoList = arrayListOf<SessionInfo>()
}
