package com.tmall.campus.ainote.bean

/**
 * 笔记详情状态变化事件
 */
data class NoteStatusChangeEvent(
    val noteId: Long,
    val status: String?,
    val title: String? = null,
    val summary: String? = null,
    val groupName: String? = null,
    val audioDurationMs: Long? = null
)
