/*
 * Watches a recording device for a dropped connection or Bluetooth being switched off, and after a
 * drop runs a reconnect loop bounded by ClipReconnectConfig.windowMs. arm saves the address,
 * registers the record-domain observer and starts two state collectors under watchJob. disarm
 * cancels the collectors but leaves a running reconnectJob alone. onDisconnected pauses transfer
 * and calls tryConnectOnce repeatedly until the device is connected, the window runs out or the
 * job is cancelled. A link that turns out to be still up gets ensureRecordDomainReady before
 * onReconnected, and all state sits in this singleton's fields.
 */
package com.tmall.campus.ainote.device

import android.os.SystemClock

import com.tmall.campus.ainote.R
import com.tmall.campus.ainote.audio.AudioTransRepository
import com.tmall.campus.ainote.audio.ClipAudioTransManager
import com.tmall.campus.ainote.offline.OfflineSyncManager
import com.tmall.campus.logger.Logger
import com.tmall.campus.ui.util.Resource
import com.tmall.campus.utils.ToastUtils

import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch

import tmall.campus.and.cliprecorder.ClipLogger
import tmall.campus.and.cliprecorder.ClipReconnectConfig
import tmall.campus.and.cliprecorder.UteClipManager

object DeviceReconnector {
    @JvmField
    var watchJob: Job? = null
    @JvmField
    var reconnectJob: Job? = null
    @JvmField
    var deviceAddress: String? = null

    /** 录音域可用状态变更的监听 */
    @JvmField
    val recordDomainObserver: (Boolean) -> Unit = { available ->
        if (available) {
            // 录音域恢复：续上因断连挂起的传输
            ClipAudioTransManager.resumeFromDisconnect()
        }
    }

    fun arm(deviceAddress: String?) {
        this.deviceAddress = deviceAddress
        ClipLogger.report(
            "reconnect", "DeviceReconnector-开始监听断连",
            "mac=${deviceAddress.orEmpty()}"
        )
        UteClipManager.registerRecordDomainObserver(recordDomainObserver)

        // Cancels any earlier watch so that calling arm again does not leave two sets of
        // collectors reacting to the same event.
        watchJob?.cancel()
        watchJob = GlobalScope.launch {
            // 断连监听：已连接 -> 非连接态时触发重连
            launch {
                // Seeded with the current state so only a connected-to-disconnected change fires;
                // if arm runs while already disconnected, nothing happens until the device
                // connects and then drops.
                var wasConnected = UteClipManager.isConnected
                UteClipManager.connectStateFlow.collect { state ->
                    val isConnected = state == 2
                    if (wasConnected && !isConnected) onDisconnected()
                    wasConnected = isConnected
                }
            }
            // 蓝牙开关监听：录音期间蓝牙被关则弹出引导
            launch {
                // Edge-triggered like the connection watch: only a change from enabled to disabled
                // shows the guide, not a flow that starts out disabled.
                var wasEnabled = BluetoothStateMonitor.isEnabled()
                BluetoothStateMonitor.enabledFlow.collect { enabled ->
                    if (wasEnabled && !enabled) {
                        BluetoothGuide.showOnTopActivity(
                            R.string.note_bluetooth_disabled_recording_content,
                            R.string.note_bluetooth_declined_recording
                        ) { AudioTransRepository.isDeviceSessionActive }
                    }
                    wasEnabled = enabled
                }
            }
        }
    }

    /** 停止监听（停止录音时调用） */
    fun disarm() {
        ClipLogger.report(
            "reconnect", "录音期重连-录音结束停止监听"
        )
        watchJob?.cancel()
        watchJob = null
        // 不取消 reconnectJob
        deviceAddress = null
        UteClipManager.unregisterRecordDomainObserver(recordDomainObserver)
        // Pending Bluetooth guidance is dropped as well, so it cannot appear after recording has
        // stopped.
        BluetoothGuide.cancelPending()
    }

    fun onDisconnected() {
        // Further disconnect events while a loop is running are ignored; once the job has finished
        // or been cancelled, a new loop can start.
        if (reconnectJob?.isActive == true) return
        val windowMs = ClipReconnectConfig.windowMs
        Logger.i(TAG, "device disconnected while recording, start reconnect window=$windowMs")
        ClipLogger.reportWarn(
            "reconnect", "录音期重连-录音中设备断连",
            "mac=${deviceAddress.orEmpty()}",
            "蓝牙刚被关闭=${BluetoothStateMonitor.wasTurnedOffRecently()}",
            "重连窗口ms=$windowMs"
        )
        ClipAudioTransManager.suspendByDisconnect()
        // 主动关蓝牙后不提示
        if (!BluetoothStateMonitor.wasTurnedOffRecently()) {
            ToastUtils.showToast(Resource.getString(R.string.note_device_disconnected_reconnect))
        }
        val address = deviceAddress
        reconnectJob = GlobalScope.launch {
            val start = SystemClock.elapsedRealtime()
            val windowStart = start
            var attempts = 0
            // Example: with windowMs 60000 and the loop starting at t=0, the deadline is t=60000.
            val deadline = windowStart + windowMs
            var connectedLive = false
            while (isActive) {
                // Checked at the top of each pass, so a link restored by another path ends the
                // loop without a new connect attempt.
                if (UteClipManager.isConnected) {
                    connectedLive = true
                    break
                }
                // 剩余窗口需预留一次连接超时，不够则放弃
                val remaining = deadline - SystemClock.elapsedRealtime() - RECONNECT_CONNECT_TIMEOUT_MS
                if (remaining <= 0) break

                val scanTimeout = remaining.coerceAtMost(SCAN_TIMEOUT_MS)
                attempts++
                val attemptStart = SystemClock.elapsedRealtime()
                val reconnected = tryConnectOnce(address, scanTimeout)
                if (reconnected) {
                    onReconnected(attempts, windowStart, reusedLiveLink = false)
                    return@launch
                }
                val attemptCost = SystemClock.elapsedRealtime() - attemptStart
                ClipLogger.reportWarn(
                    "reconnect", "录音期重连-单次尝试失败",
                    "第几次尝试=$attempts", "本次耗时ms=$attemptCost",
                    "扫描窗口ms=$scanTimeout"
                )
                // 两次尝试之间至少间隔 RECONNECT_FAIL_BACKOFF_MS
                val backoff = RECONNECT_FAIL_BACKOFF_MS - attemptCost
                if (backoff > 0) delay(backoff)
            }
            // True only when the loop broke because UteClipManager already reported a connection,
            // not because this loop connected.
            if (connectedLive) {
                // 链路仍在：录音域未就绪时补一次握手
                ensureRecordDomainReady()
                onReconnected(attempts, windowStart, reusedLiveLink = true)
                return@launch
            }
            // 窗口耗尽或协程已取消：记录放弃
            Logger.w(TAG, "reconnect window exhausted after $attempts attempts")
            ClipLogger.reportError(
                "reconnect", "录音期重连-重连超时放弃",
                "重连窗口ms=$windowMs", "累计尝试次数=$attempts",
                "mac=${address.orEmpty()}"
            )
        }
    }

    /**
     * 链路仍在但录音域未就绪时，用已保存的 bindToken 补一次 connectAndBind。
     */
    suspend fun ensureRecordDomainReady() {
        // Skips the handshake entirely when the record domain is already ready.
        if (UteClipManager.isRecordDomainReady) return
        val bindToken = BoundDeviceStore.get()?.bindToken
            ?.takeIf { it.isNotBlank() }
        if (bindToken == null) {
            ClipLogger.reportWarn(
                "reconnect", "录音期重连-补握手无凭证"
            )
            return
        }
        ClipLogger.reportWarn(
            "reconnect", "录音期重连-链路在但录音域未就绪"
        )
        // The result is only logged; the caller continues to onReconnected whether the handshake
        // succeeded or not.
        val result = DeviceConnector.connectAndBind(
            null,
            bindToken,
            RECONNECT_CONNECT_TIMEOUT_MS
        )
        ClipLogger.report(
            "reconnect", "录音期重连-补握手结果",
            "成功=${result is DeviceConnector.Result.Success}",
            "录音域就绪=${UteClipManager.isRecordDomainReady}"
        )
    }

    suspend fun tryConnectOnce(address: String?, scanTimeoutMs: Long): Boolean {
        // A missing bound record or a blank sn returns false without throwing, so the loop backs
        // off and tries again until the window ends.
        val bound = BoundDeviceStore.get() ?: return false
        // 无 sn 无法扫描连接
        val sn = bound.sn?.takeIf { it.isNotBlank() } ?: return false
        // 扫描前置就绪才扫；否则按保存的 mac 直连
        if (!DeviceScanner.isScanReadySilently()) {
            // The direct fallback needs the non-blank address captured from arm; without one the
            // attempt fails.
            val direct = address?.takeIf { it.isNotBlank() } ?: return false
            ClipLogger.reportWarn(
                "reconnect", "录音期重连-扫描前置不满足退回mac直连",
                "mac=$direct"
            )
            val directResult = DeviceConnector.connectAndBind(
                direct, bound.bindToken, RECONNECT_CONNECT_TIMEOUT_MS
            )
            return directResult is DeviceConnector.Result.Success
        }
        // 按 sn 扫描设备，用扫到的地址连接
        val device = DeviceScanner.scanForSn(sn, scanTimeoutMs) ?: return false
        val result = DeviceConnector.connectAndBind(
            device.address, bound.bindToken,
            RECONNECT_CONNECT_TIMEOUT_MS
        )
        if (result is DeviceConnector.Result.Success) {
            // The status report happens only on the scan path, not after a direct MAC connect.
            DeviceStatusReporter.reportOnConnected(result.sn, device.firmwareVersion)
            return true
        }
        return false
    }

    fun onReconnected(attempt: Int, windowStartMs: Long, reusedLiveLink: Boolean) {
        Logger.i(TAG, "reconnect success after $attempt attempts, reusedLiveLink=$reusedLiveLink")
        // Counted from the start of the reconnect loop, which begins right after the disconnect is
        // handled.
        val reconnectElapsedMs = SystemClock.elapsedRealtime() - windowStartMs
        val recordReady = UteClipManager.isRecordDomainReady
        ClipLogger.report(
            "reconnect", "录音期重连-重连成功恢复录音",
            "累计尝试次数=$attempt", "断连到恢复耗时ms=$reconnectElapsedMs",
            "重连方式=${if (reusedLiveLink) "复用在线链路" else "主动连接"}",
            "录音域就绪=$recordReady"
        )
        // 复用链路却录音域未就绪：单独告警
        if (reusedLiveLink && !recordReady) {
            ClipLogger.reportWarn(
                "reconnect", "录音期重连-复用链路但录音域未就绪",
                "累计尝试次数=$attempt"
            )
        }
        // The timing is keyed by the armed address if it is non-blank, otherwise by the bound sn,
        // otherwise by an empty string.
        val activeDeviceAddress = deviceAddress?.takeIf { it.isNotBlank() }
        if (activeDeviceAddress != null) {
            ClipLogger.reportTime("录音期断连到重连成功耗时", activeDeviceAddress, reconnectElapsedMs)
        } else {
            ClipLogger.reportTime("录音期断连到重连成功耗时", BoundDeviceStore.get()?.sn.orEmpty(), reconnectElapsedMs)
        }
        // 重连成功后在空闲时启动离线同步
        OfflineSyncManager.startIfIdle()
    }

    private const val TAG = "DeviceReconnector"
    /**
     * Used both as each connect timeout and as the time held back from the window before any new
     * attempt starts.
     */
    private const val RECONNECT_CONNECT_TIMEOUT_MS = 10000L
    private const val SCAN_TIMEOUT_MS = 30000L
    private const val RECONNECT_FAIL_BACKOFF_MS = 3000L

}
