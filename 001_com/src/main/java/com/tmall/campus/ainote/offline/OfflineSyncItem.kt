package com.tmall.campus.ainote.offline

/**
 * 单条离线同步事项。
 */
data class OfflineSyncItem(
    val sessionId: String,
    val stage: OfflineSyncStage,
    /** 累计传输字节数 */
    val position: Long = 0,
    val fileSize: Long = 0,
    /** 录音时长毫秒 */
    val durationMs: Long = 0,
    /** 同步成功后的笔记 id */
    val noteId: Long? = null,
    /** 开始时间 */
    val startedAtMs: Long = 0L,
)
