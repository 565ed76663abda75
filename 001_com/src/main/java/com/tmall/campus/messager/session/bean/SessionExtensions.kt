/*
 * Classifies conversations by their bizType string and gives each kind a fixed local rank that
 * SessionSort uses to order the session list.
 */
package com.tmall.campus.messager.session.bean

import com.alibaba.dingpaas.aim.AIMConversation

const val BIZ_TYPE = "bizType"

const val BIZ_TYPE_0 = "0"

const val BIZ_TYPE_PRAISE = "xypraise"

const val BIZ_TYPE_COMMENT = "xycomment"

const val BIZ_TYPE_SERVICE = "TMXY_CONTENT_KF"

const val BIZ_TYPE_FOLLOW = "xyfollow"

const val BIZ_TYPE_SYSTEM_MESSAGE = "xysys"

const val BIZ_DEEP_SEEK = "DeepSeek"

fun AIMConversation.isSystem() = bizType == BIZ_TYPE_SYSTEM_MESSAGE

fun AIMConversation.isPraise() = bizType == BIZ_TYPE_PRAISE

fun AIMConversation.isComment() = bizType == BIZ_TYPE_COMMENT

fun AIMConversation.isService() = bizType == BIZ_TYPE_SERVICE

fun AIMConversation.isFollow() = bizType == BIZ_TYPE_FOLLOW

fun AIMConversation.isUser() = bizType == BIZ_TYPE_0

val AIMConversation.isService: Boolean @JvmName("isServiceConv") get() = isService()

val AIMConversation.isUser: Boolean @JvmName("isUserConv") get() = isUser()

/**
 * Both bizType and cid must equal "DeepSeek"; a matching bizType with any other cid fails here and
 * also fails isValid.
 */
fun AIMConversation.isDeepSeek() = bizType == BIZ_DEEP_SEEK && cid == BIZ_DEEP_SEEK

fun AIMConversation.isHeader() = isPraise() || isFollow() || isComment()

fun AIMConversation.isValid() = isPraise() || isFollow() || isComment() || isService()
        || isSystem() || isUser() || isDeepSeek()

fun AIMConversation.isAIThinking() = extension?.get("sessionStatus") == "AI_PROCESS"

/**
 * Higher ranks sort first in SessionSort, from praise at 10 down to service at 5; user
 * conversations and any unrecognised bizType share 0.
 */
fun AIMConversation.localRank(): Int {
    return when {
        isPraise() -> 10
        isFollow() -> 9
        isComment() -> 8
        isDeepSeek() -> 7
        isSystem() -> 6
        isService() -> 5
        else -> 0
    }
}

const val OUT_SHOP_ID = "outShopId"
