/*
 * Holds one process-wide recording session: a live list of transcript segments and an
 * AudioTransState, both exposed read-only as StateFlows. Writers change them only through
 * upsertSegment, updateState and reset. Every state change also pushes isRecording to
 * GlobalRecordState so the two stay in step.
 */
package com.tmall.campus.ainote.audio

import com.tmall.campus.utils.GlobalRecordState
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update

/**
 * 全局音频记录会话仓库（单例）。
 *
 * 会话的 Segment 数据与状态集中保存于此处。
 */
object AudioTransRepository {

    // ── Segment 实时流 ──────────────────────────────────────────────

    private val _segments = MutableStateFlow<List<TranscriptSegment>>(emptyList())
    val segments: StateFlow<List<TranscriptSegment>> = _segments.asStateFlow()

    fun upsertSegment(segment: TranscriptSegment) {
        _segments.update { list ->
            val idx = list.indexOfFirst { it.id == segment.id }
            // Replaces the segment with the same id at its current position, or appends it when
            // the id is new, so a partial segment later sent as final overwrites its earlier
            // entry.
            if (idx >= 0) list.toMutableList().also { it[idx] = segment }
            else list + segment
        }
    }

    // ── 全局状态 ────────────────────────────────────────────────────

    private val _state = MutableStateFlow(AudioTransState())
    val state: StateFlow<AudioTransState> = _state.asStateFlow()

    fun updateState(transform: (AudioTransState) -> AudioTransState) {
        _state.update(transform)
        // Reads the value after the update so the mirrored flag matches the transform just
        // applied.
        GlobalRecordState.recording = _state.value.isRecording
    }

    /** 重置所有会话数据 */
    fun reset() {
        _segments.value = emptyList()
        _state.value = AudioTransState()
        GlobalRecordState.recording = false
    }

    // ── 便捷判断 ────────────────────────────────────────────────────

    /** 手机端或设备端会话是否正在活跃 */
    fun isSessionActive(): Boolean = _state.value.isRecording

    /** 是否有正在录音或正在停止的会话 */
    fun hasUnfinishedSession(): Boolean {
        val s = _state.value
        return s.isRecording || s.isStopping
    }

    /** 设备端会话是否正在活跃 */
    val isDeviceSessionActive: Boolean get() {
        val s = _state.value
        return s.isRecording && s.source == RecordSource.DEVICE
    }
}
