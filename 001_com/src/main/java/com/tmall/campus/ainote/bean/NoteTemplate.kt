package com.tmall.campus.ainote.bean

import androidx.annotation.Keep

/**
 * 笔记模板实体
 */
@Keep
data class NoteTemplate(
    val templateId: Long?,
    val name: String?,
    val description: String?,
    val icon: String?
)
