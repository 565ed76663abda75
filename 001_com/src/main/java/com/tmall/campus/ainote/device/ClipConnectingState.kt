/*
 * Counts the connection attempts in progress and exposes "count above zero" as a StateFlow. track
 * wraps suspending work with a +1 and -1 pair, and shiftPending changes the count directly.
 */
package com.tmall.campus.ainote.device

import com.tmall.campus.logger.Logger
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow

/**
 * 提供录音连接中的全局连接状态，包括所有连接状态（包括录音链接中、自动重连中、手动连接中等）
 * 
 * 注意：这里只能提供一个不准确的连接状态，即连接状态可能为true，实际没有连接中。
 *      若需要获取设备真实的连接状态，只能通过UteClipManager等实际连接类获取
 */
object ClipConnectingState {

    private val lock = Any()

    /**
     * Guarded by lock, and never below zero.
     */
    private var pending = 0
    private val _connectingFlow = MutableStateFlow(false)

    val connectingFlow: StateFlow<Boolean> = _connectingFlow.asStateFlow()

    fun isConnecting(): Boolean = _connectingFlow.value

    /**
     * 在挂起周期内保持 connecting 标记。无论正常结束、抛异常或被取消，均会减回引用计数。
     */
    suspend fun <T> track(block: suspend () -> T): T {
        shiftPending(1)
        return try {
            block()
        } finally {
            shiftPending(-1)
        }
    }

    fun shiftPending(delta: Int) {
        val now = synchronized(lock) {
            // A -1 at zero stays at 0; for example, pending 0 with delta -1 leaves 0 and publishes
            // false.
            pending = (pending + delta).coerceAtLeast(0)
            // StateFlow emits only when the value changes, so going from 1 to 2 pending publishes
            // no new value.
            _connectingFlow.value = pending > 0
            pending > 0
        }
        Logger.d("ClipConnectingState", "connecting=$now")
    }
}
