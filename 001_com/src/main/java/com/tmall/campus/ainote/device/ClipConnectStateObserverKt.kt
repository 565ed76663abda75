/*
 * Forwards values from shared flows (clip connection state, connecting flag, phone Bluetooth
 * switch, clip battery) to a caller's callback for as long as a lifecycle owner is visible. Each
 * function launches in lifecycleScope and collects inside repeatOnLifecycle(STARTED), and the
 * coroutine ends when the owner is destroyed.
 */
package com.tmall.campus.ainote.device

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.repeatOnLifecycle
import kotlinx.coroutines.launch
import tmall.campus.and.cliprecorder.UteClipManager
import tmall.campus.and.cliprecorder.bean.ClipBatteryInfo

/**
 * 订阅 [UteClipManager.connectStateFlow]，在 STARTED 及以上生命周期内回调连接状态。
 */
fun LifecycleOwner.observeClipConnectState(onState: (Int) -> Unit) {
    lifecycleScope.launch {
        // The block is cancelled when the owner falls below STARTED and launched again on return,
        // so callbacks never run while stopped.
        repeatOnLifecycle(Lifecycle.State.STARTED) {
            UteClipManager.connectStateFlow.collect { state ->
                onState(state)
            }
        }
    }
}

/** 订阅“设备连接中”状态 [ClipConnectingState.connectingFlow] */
fun LifecycleOwner.observeClipConnecting(onConnecting: (Boolean) -> Unit) {
    lifecycleScope.launch {
        repeatOnLifecycle(Lifecycle.State.STARTED) {
            ClipConnectingState.connectingFlow.collect { onConnecting(it) }
        }
    }
}

/** 手机侧蓝牙开关状态 */
fun LifecycleOwner.observeBluetoothEnabled(onEnabled: (Boolean) -> Unit) {
    lifecycleScope.launch {
        repeatOnLifecycle(Lifecycle.State.STARTED) {
            BluetoothStateMonitor.enabledFlow.collect { onEnabled(it) }
        }
    }
}

/** 电池变化监听 */
fun LifecycleOwner.observeClipBattery(onBattery: (ClipBatteryInfo) -> Unit) {
    // Each call starts another independent collector, so calling an observer twice for one owner
    // delivers every value twice.
    lifecycleScope.launch {
        repeatOnLifecycle(Lifecycle.State.STARTED) {
            UteClipManager.batteryFlow.collect { onBattery(it) }
        }
    }
}
