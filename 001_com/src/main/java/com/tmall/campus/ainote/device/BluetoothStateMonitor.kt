/*
 * Tracks the Bluetooth adapter's on/off state through the ACTION_STATE_CHANGED broadcast and
 * exposes it as enabledFlow. On turn-off it records the time and, if UteClipManager still reports
 * a connection, disconnects it. start must run before the flow holds real state; until then it
 * reads false. onReceive only routes the final ON/OFF states to onTurnedOff and onTurnedOn. Those
 * two also keep turnedOffAtMs, which wasTurnedOffRecently compares against a 2000 ms window.
 */
package com.tmall.campus.ainote.device

import android.bluetooth.BluetoothAdapter
import android.bluetooth.BluetoothManager
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.SystemClock
import com.tmall.campus.ainote.audio.AudioTransRepository
import com.tmall.campus.logger.Logger
import com.tmall.campus.utils.AppInfo
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import tmall.campus.and.cliprecorder.ClipLogger
import tmall.campus.and.cliprecorder.UteClipManager

/**
 * 蓝牙开关状态监听。
 *
 * 注册动态广播接蓝牙 ON/OFF，关蓝牙时若 SDK 仍连接则主动挂断（保持我方状态同步），并更新开关状态流。
 */
object BluetoothStateMonitor : BroadcastReceiver() {

    /**
     * Holds false until start reads the adapter.
     */
    private val _enabledFlow = MutableStateFlow(false)

    /** 蓝牙开关状态流。 */
    val enabledFlow: StateFlow<Boolean> = _enabledFlow.asStateFlow()

    /** 当前蓝牙开关（flow 的便捷读取）。 */
    fun isEnabled(): Boolean = _enabledFlow.value

    private var started = false

    /** 关蓝牙时刻（[android.os.SystemClock.elapsedRealtime]）；0 表示未发生过关闭。 */
    private var turnedOffAtMs = 0L

    fun start() {
        // Guards against registering the receiver twice.
        if (started) return
        started = true
        val app = AppInfo.appContext
        app.registerReceiver(this, IntentFilter(BluetoothAdapter.ACTION_STATE_CHANGED))
        // The initial value is read after the receiver is registered.
        _enabledFlow.value = readAdapterEnabled()
        Logger.i(TAG, "started, bluetoothEnabled=${_enabledFlow.value}")
    }

    /** 最近 [RECENT_OFF_WINDOW_MS] 内是否刚发生过「蓝牙关闭」。 */
    fun wasTurnedOffRecently(): Boolean =
        turnedOffAtMs > 0L &&
            SystemClock.elapsedRealtime() - turnedOffAtMs <= RECENT_OFF_WINDOW_MS

    override fun onReceive(context: Context?, intent: Intent?) {
        if (intent?.action != BluetoothAdapter.ACTION_STATE_CHANGED) return
        // TURNING_ON, TURNING_OFF and the ERROR fallback match no branch, so the flow changes only
        // on the final states.
        when (intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.ERROR)) {
            BluetoothAdapter.STATE_OFF -> onTurnedOff()
            BluetoothAdapter.STATE_ON -> onTurnedOn()
        }
    }

    fun onTurnedOff() {
        // elapsedRealtime is positive after boot, so any recorded turn-off is nonzero. Example:
        // off at 10000, checks at 11500 (1500 ≤ 2000) give true, and at 12100 give false.
        turnedOffAtMs = SystemClock.elapsedRealtime()
        Logger.i(TAG, "bluetooth turned off")
        // Captured once, so the log and the disconnect decision use the same value.
        val sdkConnected = UteClipManager.isConnected
        // 关时抓 SDK 真值 + 我方连接态 + 录音域 + 设备会话状态
        ClipLogger.report(
            "state", "蓝牙-关闭",
            "SDK真值已连接=$sdkConnected",
            "我方连接态=${UteClipManager.connectStateFlow.value}",
            "录音域就绪=${UteClipManager.isRecordDomainReady}",
            "设备会话在录=${AudioTransRepository.isDeviceSessionActive}",
        )
        // Published before the disconnect attempt, so collectors see "off" even if disconnect
        // throws.
        _enabledFlow.value = false
        // When the SDK already reports disconnected, nothing is disconnected; only a warning is
        // logged.
        if (!sdkConnected) {
            ClipLogger.reportWarn(
                "state", "蓝牙-关闭未对账",
                "我方连接态=${UteClipManager.connectStateFlow.value}",
                "设备会话在录=${AudioTransRepository.isDeviceSessionActive}",
            )
            return
        }
        // SDK 仍认为已连接 → 主动断开，对齐两端连接状态
        runCatching { UteClipManager.disconnect() }.onFailure { e ->
            Logger.w(TAG, "disconnect on bluetooth off failed: ${e.message}")
            ClipLogger.reportWarn("state", "蓝牙-关闭对账失败", "error=${e.message}")
        }
    }

    fun onTurnedOn() {
        Logger.i(TAG, "bluetooth turned on")
        ClipLogger.report("state", "蓝牙-开启")
        // Reset, so wasTurnedOffRecently returns false once Bluetooth is back on.
        turnedOffAtMs = 0L
        _enabledFlow.value = true
    }

    fun readAdapterEnabled(): Boolean {
        val manager = AppInfo.appContext
            .getSystemService(Context.BLUETOOTH_SERVICE) as? BluetoothManager
        // A missing BluetoothManager or adapter yields false.
        return manager?.adapter?.isEnabled == true
    }

    private const val TAG = "BluetoothStateMonitor"

    /** 判定「最近是否关过蓝牙」的回看窗口。 */
    private const val RECENT_OFF_WINDOW_MS = 2000L
}
