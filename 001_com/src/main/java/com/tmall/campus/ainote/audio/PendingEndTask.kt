package com.tmall.campus.ainote.audio

/**
 * 录音结束后的善后任务描述。
 */
data class PendingEndTask(
    val noteId: Long, // 录音笔记 ID
    val audioDurationMs: Long, // 录音时长（毫秒）
    val groupName: String? // 录音时分组名称
)
