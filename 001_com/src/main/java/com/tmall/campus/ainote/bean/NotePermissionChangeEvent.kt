package com.tmall.campus.ainote.bean

/**
 * 笔记可见性变化事件
 * @param noteId 笔记 ID
 * @param visibility 可见性
 */
data class NotePermissionChangeEvent(
    val noteId: Long,
    val visibility: Int
)
