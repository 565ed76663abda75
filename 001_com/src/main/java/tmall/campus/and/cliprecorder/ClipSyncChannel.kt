/*
 * Coordinates one shared device channel between live recording and an offline pull layer, and
 * remembers which device sessions the live path has already consumed. The offline side registers a
 * single OfflineLeaseHolder. acquireForRealtime raises the holding flag and asks that holder to
 * yield, and releaseFromRealtime lowers the flag and asks it to resume. Consumed session ids go
 * into an in-process set for lookups and are also emitted on a replaying flow for collectors.
 */
package tmall.campus.and.cliprecorder

import com.tmall.campus.logger.Logger
import java.util.concurrent.CopyOnWriteArraySet
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asSharedFlow
import kotlinx.coroutines.flow.asStateFlow

/**
 * 通道仲裁器（单例）
 *
 * 职责：
 *   - 离线拉取与实时录播互斥：实时录播开始时通知离线暂停，结束后恢复
 *   - 实时录播期间已采集到的会话，标记为「实时链路已消费」，
 *     供离线拉取层判断是否跳过
 *
 * 不直接持有 UTE 实例或 API，仅提供状态协调
 */
object ClipSyncChannel {

    /**
     * 离线链路协调者接口
     *
     * ClipSyncChannel 通过该接口通知离线拉取层暂停/恢复，
     * 由离线拉取层通过 [setOfflineHolder] 注册。
     */
    interface OfflineLeaseHolder {
        /** 实时链路抢占通道：让出离线通道 */
        fun onYield()

        /** 实时链路释放通道：恢复离线拉取 */
        fun onResume()
    }

    /**
     * Only one holder is kept; registering again replaces the previous one.
     */
    @Volatile private var offlineHolder: OfflineLeaseHolder? = null

    private val _realtimeHolding = MutableStateFlow(false)

    /** 实时链路是否正在占用通道 */
    val realtimeHolding: StateFlow<Boolean> = _realtimeHolding.asStateFlow()

    /** 实时链路已消费的会话事件流（离线拉取侧可监听做幂等过滤） */
    private val _consumedByRealtime = MutableSharedFlow<String>(replay = 16, extraBufferCapacity = 16)
    /**
     * Up to 16 recent ids are replayed to new collectors, with 16 more slots buffered for slow
     * ones.
     */
    val consumedByRealtime: SharedFlow<String> = _consumedByRealtime.asSharedFlow()

    /** 已被实时链路消费的会话ID（进程内幂等集合） */
    private val consumedSessionIds = CopyOnWriteArraySet<String>()

    /**
     * 注册离线链路协调者
     */
    internal fun setOfflineHolder(holder: OfflineLeaseHolder) {
        offlineHolder = holder
    }

    /**
     * 取消注册（仅当与当前持有者相同时清除）
     */
    internal fun clearOfflineHolder(holder: OfflineLeaseHolder) {
        // The identity check keeps a stale holder from clearing a newer registration.
        if (offlineHolder === holder) offlineHolder = null
    }

    /** 实时链路开始推流：通知离线让出通道 */
    internal fun acquireForRealtime() {
        // The flag is raised before the holder is called. There is no already-held check, so each
        // call notifies the holder again.
        _realtimeHolding.value = true
        val offline = offlineHolder
        ClipLogger.report(
            category = "channel",
            title = "通道-实时链路抢占",
            "offlinePreempted=${offline != null}"
        )
        if (offline != null) {
            Logger.d("ClipSyncChannel", "realtime preempts channel, yielding offline pull")
            // A throwing holder is logged and reported as a warning, and the exception does not
            // reach the caller.
            runCatching { offline.onYield() }
                .onFailure {
                    Logger.e("ClipSyncChannel", "offline yield error: ${it.message}")
                    ClipLogger.reportWarn(
                        category = "channel",
                        title = "通道-实时链路抢占失败",
                        "error=${it.message.orEmpty()}"
                    )
                }
        }
    }

    /** 实时链路停止：通知离线恢复 */
    internal fun releaseFromRealtime() {
        // Returns early when the channel is not held, so a second release does not call onResume
        // twice.
        if (!_realtimeHolding.value) return
        _realtimeHolding.value = false
        val offline = offlineHolder
        ClipLogger.report(
            category = "channel",
            title = "通道-实时链路释放"
        )
        if (offline != null) {
            Logger.d("ClipSyncChannel", "realtime released channel, resuming offline pull")
            // Resume failures are only logged, not reported.
            runCatching { offline.onResume() }
                .onFailure { Logger.e("ClipSyncChannel", "offline resume error: ${it.message}") }
        }
    }

    /** 标记某会话已被实时链路消费（供离线拉取层做幂等） */
    internal fun markConsumedByRealtime(sessionId: String) {
        // Empty ids are ignored.
        if (sessionId.isEmpty()) return
        // A duplicate id leaves the set unchanged but is still logged and emitted again.
        consumedSessionIds.add(sessionId)
        Logger.d("ClipSyncChannel", "session consumed by realtime: $sessionId")
        ClipLogger.report(
            category = "channel",
            title = "通道-标记实时已消费",
            "sessionId=$sessionId"
        )
        // tryEmit does not suspend, and the set records the id whether or not the flow accepted
        // it.
        _consumedByRealtime.tryEmit(sessionId)
    }

    /** 判断某会话是否已被实时链路消费 */
    fun isConsumedByRealtime(sessionId: String): Boolean = consumedSessionIds.contains(sessionId)

    /** 当前实时链路是否占用通道 */
    fun isRealtimeHolding(): Boolean = _realtimeHolding.value
}
