/*
 * Immutable snapshot of one recording session, replaced through copies in
 * AudioTransRepository.updateState. The defaults describe an idle phone session with no completed
 * note. isRecording, isStopping and source drive the repository's session checks.
 */
package com.tmall.campus.ainote.audio

data class AudioTransState(
    val isRecording: Boolean = false,       // 录音进行中
    val isPaused: Boolean = false,          // 录音已暂停
    val isStopping: Boolean = false,        // 正在停止录音
    val startTimeMs: Long = 0L,             // 录音开始时间戳
    val pausedElapsedMs: Long = 0L,         // 暂停时已过时长
    /** 录音因断连而暂停（区别于用户手动暂停） */
    val suspendedByDisconnect: Boolean = false,
    val groupName: String? = null,
    val templateName: String? = null,
    val source: RecordSource = RecordSource.PHONE,
    val completedNoteId: Long = -1,         // 完成笔记 ID，-1 表示无
    val pendingEndTask: PendingEndTask? = null, // 待处理的善后任务
    /** 标记本次录音被中断 */
    val sessionAborted: Boolean = false,
)
