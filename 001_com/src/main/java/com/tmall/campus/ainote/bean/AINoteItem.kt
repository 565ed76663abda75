package com.tmall.campus.ainote.bean

import androidx.annotation.Keep
import com.alibaba.fastjson.annotation.JSONField

/**
 * One note, as the list and detail responses give it: identity, title and course, status
 * (STREAMING, PROCESSING, DONE, FAILED, ...), duration, visibility (1 = private), collection and
 * authorship, the result files' URLs, and for local offline-sync rows the session and progress.
 */
@Keep
data class AINoteItem(
    val noteId: Long? = null,
    val id: Long? = null,
    val title: String? = null,
    val groupName: String? = null,
    val templateName: String? = null,
    val status: String? = null,
    val audioDurationMs: Long? = null,
    val summary: String? = null,
    val visibility: Int? = null,
    val gmtCreate: String? = null,
    val startTime: String? = null,
    val color: String? = null,
    val noteAttr: String? = null,
    val createType: Int? = null,
    val collected: Boolean? = null,
    @JSONField(name = "isAuthor") val isAuthor: Boolean? = null,
    val author: Author? = null,
    val deviceName: String? = null,
    val portraitUrl: String? = null,
    val sourceNickname: String? = null,
    val sourceAvatar: String? = null,
    val sourceHavanaIdEncrypted: String? = null,
    val outputMp3Path: String? = null,
    val customPromptUrl: String? = null,
    val summarizationUrl: String? = null,
    val transcriptionUrl: String? = null,
    val autoChaptersUrl: String? = null,
    val localSessionId: String? = null,
    val syncTransferred: Long? = null,
    val syncTotal: Long? = null,
)
