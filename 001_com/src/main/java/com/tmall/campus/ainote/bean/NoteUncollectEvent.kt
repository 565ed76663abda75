package com.tmall.campus.ainote.bean

/**
 * 取消收藏事件
 */
data class NoteUncollectEvent(
    val noteId: Long
)
