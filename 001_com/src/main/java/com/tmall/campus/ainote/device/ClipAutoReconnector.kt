/*
 * Watches the system Bluetooth switch and, on each off-to-on change while the app is in the
 * foreground, starts one reconnect attempt for the bound device's serial number. Call start once
 * to subscribe; each change then goes through onBluetoothTurnedOn. That method runs its checks in
 * order and keeps the running job in reconnectJob, so a second trigger during an attempt is
 * dropped. The attempt runs inside ClipConnectingState.track, so other callers see it as
 * connecting.
 */
package com.tmall.campus.ainote.device

import com.tmall.campus.logger.Logger
import com.tmall.campus.utils.AppLifecycle
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch
import tmall.campus.and.cliprecorder.UteClipManager

/**
 * 监听系统蓝牙开关（[BluetoothStateMonitor.enabledFlow] off→on）并自动重连已绑定设备。
 *
 * 策略：
 *   - 仅在 App 处于前台时触发；
 *   - 仅在「有已绑定设备 BoundDeviceInfo」且 SN 非空时触发；
 *   - SDK 已连接或已有连接进行中（[ClipConnectingState]）时跳过；
 *   - 串行：上一条 reconnect 协程未结束时跳过本次（[reconnectJob]），避免并发连接互相挤占；
 *   - 不主动 disconnect。
 */
object ClipAutoReconnector {

    /**
     * SupervisorJob keeps a failed reconnect coroutine from cancelling the scope, which also runs
     * the Bluetooth collector.
     */
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.Main)

    private var started = false

    private var reconnectJob: Job? = null

    /**
     * 幂等，只会订阅一次。
     */
    fun start() {
        if (started) return
        started = true
        scope.launch {
            // 订阅的是系统蓝牙开关本身，与 SDK 连接态解耦；只用之前的 enabled 是否为 false 决定是否重连。
            var wasEnabled = BluetoothStateMonitor.isEnabled()
            // Because wasEnabled starts from the current state, a first value of true while
            // Bluetooth is already on triggers nothing; only false followed by true does.
            BluetoothStateMonitor.enabledFlow.collect { nowEnabled ->
                if (!wasEnabled && nowEnabled) {
                    onBluetoothTurnedOn()
                }
                wasEnabled = nowEnabled
            }
        }
    }

    fun onBluetoothTurnedOn() {
        // This check comes first, so a trigger that arrives while an attempt is still running is
        // dropped, not queued.
        if (reconnectJob?.isActive == true) {
            return
        }
        // App 不在前台时跳过自动重连
        if (!AppLifecycle.isForeground()) {
            Logger.i(TAG, "skip reconnect: app in background")
            return
        }
        // SDK 已连接，无需重连
        if (UteClipManager.isConnected()) {
            return
        }
        // 已在连接中 → 跳过
        if (ClipConnectingState.isConnecting()) {
            return
        }
        // A missing record, a null serial number or a blank serial number ends the call quietly,
        // before anything is reported.
        val sn = BoundDeviceStore.get()?.sn?.takeIf { it.isNotBlank() } ?: return
        tmall.campus.and.cliprecorder.ClipLogger.report(
            "reconnect", "系统蓝牙重开触发", "sn=$sn"
        )
        // The check at the top of this method reads the job stored here.
        reconnectJob = scope.launch {
            Logger.i(TAG, "bluetooth on, auto reconnect")
            // track keeps the shared connecting count raised for the whole attempt, including on
            // failure or cancellation.
            val success = ClipConnectingState.track { DeviceAutoConnector.tryAutoConnect(sn) }
            Logger.i(TAG, "auto reconnect result=$success")
            if (success) {
                tmall.campus.and.cliprecorder.ClipLogger.report("reconnect", "自动重连-成功", "sn=$sn")
            } else {
                tmall.campus.and.cliprecorder.ClipLogger.reportWarn("reconnect", "自动重连-失败", "sn=$sn")
            }
        }
    }

    private const val TAG = "ClipAutoReconnector"
}
