/*
 * Starts two device-level monitors, one after the other, when the registered startup task runs,
 * and keeps no state of its own.
 */
package com.tmall.campus.ainote.init

import com.tmall.campus.ainote.device.BluetoothStateMonitor
import com.tmall.campus.ainote.device.ClipAutoReconnector
import com.tmall.ighw.wireless.task.annotations.Task

/**
 * 设备层轻量初始化。
 *
 * 以 `ai_note_device` 注册并指定 `keyJob=false`。
 * 仅初始化 AiNote 内部资源:
 * - 启动 [BluetoothStateMonitor] 监听蓝牙开关
 * - 启动 [ClipAutoReconnector] 监听连接状态
 */
@Task(
    name = "ai_note_device",
    priority = 5,
    keyJob = false,
    procNamePattern = "[a-zA-Z.]+",
)
class AiNoteInitJob : Runnable {
    override fun run() {
        // The Bluetooth monitor is started before the auto-reconnector.
        BluetoothStateMonitor.start()
        ClipAutoReconnector.start()
    }
}
