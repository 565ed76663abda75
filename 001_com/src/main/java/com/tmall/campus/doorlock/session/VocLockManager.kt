/*
 * Keeps a process-wide registry of door-lock sessions, keyed by a generated ID, with one session
 * for each unlock, activate, reset or battery request. Each request method first aborts any active
 * session for the same MAC address through failSession. It then builds a VocLockSession with its
 * callback and workflow steps, stores it, and makes sure the periodic cleanup is scheduled.
 * Sessions leave the map through completeSession, the delayed removal in failSession, disconnect,
 * the cleanup pass or clearAllSessions. The cleanup runnable and the delayed removals run on a
 * main-looper Handler, and the isCleanupTaskRunning flag stops a second cleanup chain from being
 * posted while one is pending.
 */
package com.tmall.campus.doorlock.session

import android.annotation.SuppressLint
import android.content.Context
import android.os.Handler
import android.os.Looper
import android.util.Log
import com.tmall.campus.doorlock.ActivateCallback
import com.tmall.campus.doorlock.BatteryCallback
import com.tmall.campus.doorlock.DisconnectCallback
import com.tmall.campus.doorlock.JSBParams
import com.tmall.campus.doorlock.ResetCallback
import com.tmall.campus.doorlock.UnlockCallback
import com.tmall.campus.doorlock.VOCError
import com.tmall.campus.doorlock.VocLogger
import com.tmall.campus.doorlock.VocStatistics
import java.util.UUID
import java.util.concurrent.ConcurrentHashMap

/**
 * VocLockManager - VocLock 任务管理中心
 *
 * 作为 VocLock 的全局管理中心，负责：
 * 1. 管理所有 VocLockSession 的生命周期（创建、销毁、查找）
 * 2. 实现多任务隔离，每个任务独立执行
 */
object VocLockManager {

    const val TAG = "VocLockManager"

    /**
     * 全局会话存储
     * Key: sessionId, Value: VocLockSession
     */
    val sessions = ConcurrentHashMap<String, VocLockSession>()

    /**
     * 清理任务 Handler（定时清理过期会话）
     */
    val cleanupHandler = Handler(Looper.getMainLooper())

    /**
     * 定时清理任务（按 CLEAN_UP_INTERVAL 间隔执行）
     */
    val cleanupRunnable = object : Runnable {
        // Runs on the main looper. After each pass it reposts itself only while sessions remain;
        // otherwise it clears the flag so that the next request's ensureCleanupTaskRunning starts
        // a fresh chain.
        override fun run() {
            cleanupExpiredSessions()
            if (sessions.isNotEmpty()) {
                cleanupHandler.postDelayed(this, VocStatistics.CLEAN_UP_INTERVAL)
            } else {
                isCleanupTaskRunning = false
            }
        }
    }

    /**
     * Set by ensureCleanupTaskRunning when it posts the runnable, and cleared by the runnable once
     * the map is empty and by clearAllSessions.
     */
    var isCleanupTaskRunning = false

    /**
     * 创建开锁任务
     *
     * 如果同一 MAC 地址正在执行其他任务，会先终止旧任务
     *
     * @param context Android 应用上下文
     * @param params VOC 开锁参数
     * @param callback 开锁回调
     * @return 会话 ID
     */
    fun unlock(
        context: Context,
        params: JSBParams,
        callback: UnlockCallback
    ): String? {
        // 检查是否有同一 MAC 地址正在执行的任务
        val existingSession = findActiveSessionByMac(params.macAddress)
        // Only an active session with a matching MAC counts here. failSession fires the old
        // session's error callback with TASK_ABORTED at once but removes it only after
        // RESET_INTERVAL + 200 ms, so for that window both sessions sit in the map.
        if (existingSession != null) {
            Log.d(TAG, "unlock: terminating existing session ${existingSession.sessionId} for new unlock task")
            VocLogger.report("job", "terminate existing session")
            // 终止旧任务
            failSession(existingSession.sessionId, VOCError.TASK_ABORTED, VOCError.TASK_ABORTED.message)
        }

        // 创建新会话
        val sessionId = generateSessionId()
        // The new session goes into the map only after its callback, workflow and start time are
        // set, so a lookup never sees it half-built.
        val session = VocLockSession(
            sessionId = sessionId,
            context = context,
            params = params,
            operationType = VocLockSession.OperationType.UNLOCK
        ).apply {
            unlockCallback = callback
            workflow.addAll(VocStatistics.UNLOCK_WORK_FLOW)
            totalStartTime = System.currentTimeMillis()
        }

        // 存储会话
        sessions[sessionId] = session

        // 启动清理任务
        ensureCleanupTaskRunning()

        // Callers pass this ID back to getSession, completeSession, failSession or disconnect.
        return sessionId
    }

    /**
     * 创建激活任务
     *
     * 如果同一 MAC 地址正在执行其他任务，会先终止旧任务
     *
     * @param context Android 应用上下文
     * @param params VOC 激活参数
     * @param callback 激活回调
     * @return 会话 ID
     */
    fun activate(
        context: Context,
        params: JSBParams,
        callback: ActivateCallback
    ): String? {
        // 检查是否有同一 MAC 地址正在执行的任务
        val existingSession = findActiveSessionByMac(params.macAddress)
        if (existingSession != null) {
            Log.d(TAG, "activate: terminating existing session ${existingSession.sessionId} for new activate task")
            VocLogger.report("job", "terminate existing session")
            // 终止旧任务
            failSession(existingSession.sessionId, VOCError.TASK_ABORTED, VOCError.TASK_ABORTED.message)
        }

        // 创建新会话
        val sessionId = generateSessionId()
        // Built the same way as in unlock; only the operation type, the callback field and
        // ACTIVATE_WORK_FLOW differ.
        val session = VocLockSession(
            sessionId = sessionId,
            context = context,
            params = params,
            operationType = VocLockSession.OperationType.ACTIVATE
        ).apply {
            activateCallback = callback
            workflow.addAll(VocStatistics.ACTIVATE_WORK_FLOW)
            totalStartTime = System.currentTimeMillis()
        }

        // 存储会话
        sessions[sessionId] = session

        // 启动清理任务
        ensureCleanupTaskRunning()

        return sessionId
    }

    /**
     * 创建重置任务
     *
     * 如果同一 MAC 地址正在执行其他任务，会先终止旧任务
     *
     * @param context Android 应用上下文
     * @param params VOC 重置参数
     * @param callback 重置回调
     * @return 会话 ID
     */
    fun reset(
        context: Context,
        params: JSBParams,
        callback: ResetCallback
    ): String? {
        // 检查是否有同一 MAC 地址正在执行的任务
        val existingSession = findActiveSessionByMac(params.macAddress)
        if (existingSession != null) {
            Log.d(TAG, "reset: terminating existing session ${existingSession.sessionId} for new reset task")
            VocLogger.report("job", "terminate existing session")
            // 终止旧任务
            failSession(existingSession.sessionId, VOCError.TASK_ABORTED, VOCError.TASK_ABORTED.message)
        }

        // 创建新会话
        val sessionId = generateSessionId()
        // Same construction again, with RESET and RESET_WORK_FLOW.
        val session = VocLockSession(
            sessionId = sessionId,
            context = context,
            params = params,
            operationType = VocLockSession.OperationType.RESET
        ).apply {
            resetCallback = callback
            workflow.addAll(VocStatistics.RESET_WORK_FLOW)
            totalStartTime = System.currentTimeMillis()
        }

        // 存储会话
        sessions[sessionId] = session

        // 启动清理任务
        ensureCleanupTaskRunning()

        return sessionId
    }

    /**
     * 创建获取电量任务
     *
     * 如果同一 MAC 地址正在执行其他任务，会先终止旧任务
     *
     * @param context Android 应用上下文
     * @param params VOC 参数
     * @param callback 电量回调
     * @return 会话 ID
     */
    fun battery(
        context: Context,
        params: JSBParams,
        callback: BatteryCallback
    ): String? {
        // 检查是否有同一 MAC 地址正在执行的任务
        val existingSession = findActiveSessionByMac(params.macAddress)
        if (existingSession != null) {
            Log.d(TAG, "battery: terminating existing session ${existingSession.sessionId} for new battery task")
            VocLogger.report("job", "terminate existing session")
            // 终止旧任务
            failSession(existingSession.sessionId, VOCError.TASK_ABORTED, VOCError.TASK_ABORTED.message)
        }

        // 创建新会话
        val sessionId = generateSessionId()
        // Same construction again, with BATTERY and BATTERY_WORK_FLOW.
        val session = VocLockSession(
            sessionId = sessionId,
            context = context,
            params = params,
            operationType = VocLockSession.OperationType.BATTERY
        ).apply {
            batteryCallback = callback
            workflow.addAll(VocStatistics.BATTERY_WORK_FLOW)
            totalStartTime = System.currentTimeMillis()
        }

        // 存储会话
        sessions[sessionId] = session

        // 启动清理任务
        ensureCleanupTaskRunning()

        return sessionId
    }

    /**
     * 获取会话
     *
     * @param sessionId 会话 ID
     * @return 会话实例，不存在返回 null
     */
    fun getSession(sessionId: String): VocLockSession? {
        return sessions[sessionId]
    }

    /**
     * 移除会话
     *
     * @param sessionId 会话 ID
     * @return 被移除的会话实例
     */
    fun removeSession(sessionId: String): VocLockSession? {
        // The logged size is the count before this removal.
        Log.d(TAG, "removeSession: ${sessions.size} $sessionId")
        // The map's remove returns null if the ID is already gone. A second removal, such as
        // failSession's delayed one after disconnect has already removed the session, therefore
        // does nothing and does not run cleanup twice.
        val session = sessions.remove(sessionId)
        session?.cleanup()
        return session
    }

    /**
     * 标记会话完成并移除
     *
     * @param sessionId 会话 ID
     */
    fun completeSession(sessionId: String) {
        // Marks the session COMPLETED before removing it; unlike failSession, it invokes no
        // callback and removes the session at once.
        val session = sessions[sessionId]
        session?.updateState(VocLockSession.SessionState.COMPLETED)
        removeSession(sessionId)
    }

    /**
     * 标记会话失败并移除
     *
     * @param sessionId 会话 ID
     * @param error 错误类型
     */
    fun failSession(sessionId: String, error: VOCError, message: String? = null) {
        // Unknown or already removed IDs are ignored, so aborting twice has no effect.
        val session = sessions[sessionId] ?: return
        session.recordError(error, message)
        // The error callback fires now, while the session stays reachable through getSession until
        // the delayed removal. For example, if RESET_INTERVAL were 1000 ms, removal would follow
        // 1200 ms later.
        session.callErrorCallback()
        // 延迟移除
        cleanupHandler.postDelayed({ removeSession(sessionId) }, VocStatistics.RESET_INTERVAL + 200)
    }

    /**
     * 断开指定会话
     *
     * @param sessionId 会话 ID
     * @param callback 回调接口
     */
    @SuppressLint("MissingPermission")
    fun disconnect(sessionId: String, callback: DisconnectCallback?) {
        // An unknown ID reports failure rather than success.
        val session = sessions[sessionId]
        if (session == null) {
            callback?.onDisconnectFailed()
            return
        }

        // Cancels the session's pending timeouts first so none of them fires against a closed
        // GATT. It then disconnects, closes and drops the GATT reference.
        Log.d(TAG, "disconnect session: $sessionId")
        try {
            // 清理资源并断开连接
            session.timeOutHandler.removeCallbacksAndMessages(null)
            session.bluetoothGatt?.disconnect()
            session.bluetoothGatt?.close()
            session.bluetoothGatt = null
            session.updateState(VocLockSession.SessionState.COMPLETED)
            removeSession((sessionId))
            callback?.onDisconnectSuccess()
        } catch (e: Exception) {
            Log.e(TAG, "disconnect bluetooth error: ${e.message}")
            session.updateState(VocLockSession.SessionState.COMPLETED)
            removeSession((sessionId))
            callback?.onDisconnectFailed()
        }
    }

    /**
     * 断开所有活跃会话
     *
     * @param callback 回调接口
     */
    fun disconnectAll(callback: DisconnectCallback?) {
        // Takes a snapshot of the active sessions before iterating, because disconnect removes
        // entries from the map during the loop.
        val activeSessions = sessions.values.filter { it.isActive }
        Log.d(TAG, "disconnectAll: found ${activeSessions.size} active sessions")

        var failed = false
        // Each disconnect call invokes this callback synchronously, so failed is settled by the
        // final line. One failure makes the whole call report failure, and when there are no
        // active sessions it reports success.
        val resultCallback = object : DisconnectCallback {
            override fun onDisconnectSuccess() {}
            override fun onDisconnectFailed() {
                failed = true
            }
        }
        activeSessions.forEach { session ->
            disconnect(session.sessionId, resultCallback)
        }
        if (failed) callback?.onDisconnectFailed() else callback?.onDisconnectSuccess()
    }

    /**
     * 查找指定 MAC 地址的活跃会话
     *
     * @param macAddress MAC 地址
     * @return 匹配的活跃会话，不存在返回 null
     */
    fun findActiveSessionByMac(macAddress: String?): VocLockSession? {
        // A null or blank MAC never matches, so a request without a MAC never aborts another
        // session.
        if (macAddress.isNullOrBlank()) return null
        return sessions.values.find {
            // The comparison ignores case, so "AA:BB" matches "aa:bb". A finished session for the
            // same lock is not returned and is left for the cleanup pass.
            it.params.macAddress?.equals(macAddress, ignoreCase = true) == true && it.isActive
        }
    }

    /**
     * 生成会话 ID
     *
     * 格式：voc_时间戳_UUID前8位
     */
    fun generateSessionId(): String {
        // Produces "voc_", the current epoch milliseconds, "_", then the first 8 characters of a
        // random UUID string, which form its first hex group.
        val timestamp = System.currentTimeMillis()
        val random = UUID.randomUUID().toString().take(8)
        return "voc_${timestamp}_$random"
    }

    /**
     * 确保清理任务正在运行
     */
    fun ensureCleanupTaskRunning() {
        // Posts only when no chain is pending and at least one session exists; the first pass runs
        // after CLEAN_UP_INTERVAL.
        if (!isCleanupTaskRunning && sessions.isNotEmpty()) {
            isCleanupTaskRunning = true
            cleanupHandler.postDelayed(cleanupRunnable, VocStatistics.CLEAN_UP_INTERVAL)
        }
    }

    /**
     * 清理过期会话
     */
    fun cleanupExpiredSessions() {
        val currentTime = System.currentTimeMillis()
        // Selects active sessions older than SESSION_TIMEOUT, and finished sessions more than 5000
        // ms past createTime. Age counts from creation, not from finishing, so a session that
        // finishes 6 s after creation is removed on the next pass. Sessions that are neither
        // active nor finished are never selected here.
        val expiredSessions = sessions.values.filter { session ->
            // 超过超时时间的会话
            (currentTime - session.createTime > VocStatistics.SESSION_TIMEOUT && session.isActive) ||
            // 已结束但未移除的会话（超过 5 秒）
            (session.isFinished && currentTime - session.createTime > 5000)
        }

        expiredSessions.forEach { session ->
            if (session.isActive) {
                // Only sessions still active get COMMUNICATION_TIMEOUT and an error callback;
                // finished ones are removed silently.
                session.recordError(VOCError.COMMUNICATION_TIMEOUT)
                session.callErrorCallback()
            }
            removeSession(session.sessionId)
        }
    }

    /**
     * 获取所有活跃会话数量
     */
    fun getActiveSessionCount(): Int {
        // Counts only sessions whose isActive is true; finished sessions still waiting for removal
        // are excluded.
        return sessions.values.count { it.isActive }
    }

    /**
     * 获取总会话数量
     */
    fun getTotalSessionCount(): Int {
        // Includes finished sessions not yet removed.
        return sessions.size
    }

    /**
     * 清理所有会话
     */
    fun clearAllSessions() {
        // Calls cleanup on each session directly and then clears the map, rather than going
        // through removeSession.
        sessions.values.forEach { it.cleanup() }
        sessions.clear()
        // Also drops pending delayed removals from failSession and the cleanup runnable; resetting
        // the flag lets the next request restart cleanup.
        cleanupHandler.removeCallbacksAndMessages(null)
        isCleanupTaskRunning = false
    }
}
