package com.tmall.campus.ainote.bean

import androidx.annotation.Keep

/**
 * 笔记模板列表响应
 */
@Keep
data class NoteTemplateListResponse(
    val templates: List<NoteTemplate>?
)
