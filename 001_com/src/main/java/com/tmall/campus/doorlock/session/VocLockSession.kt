/*
 * Holds everything one Bluetooth door-lock operation (unlock, activate, reset or battery query)
 * needs: scan and GATT handles, outgoing packet queue, incoming byte buffer, command workflow,
 * timings and the caller's callbacks. Progress is tracked in state through updateState, which
 * isActive and isFinished classify. On failure, recordError maps a VOCError to a VocJSBErrorCode
 * and marks the session FAILED. callErrorCallback then posts that code to the callback matching
 * operationType on the main-thread handler. cleanup stops scanning, closes GATT and cancels all
 * handler work, so a failure report it cancels never arrives.
 */
package com.tmall.campus.doorlock.session

import android.annotation.SuppressLint
import android.bluetooth.BluetoothGatt
import android.bluetooth.BluetoothGattCharacteristic
import android.bluetooth.le.BluetoothLeScanner
import android.bluetooth.le.ScanCallback
import android.content.Context
import android.os.Handler
import android.os.Looper

import com.tmall.campus.doorlock.ActivateCallback
import com.tmall.campus.doorlock.BatteryCallback
import com.tmall.campus.doorlock.JSBParams
import com.tmall.campus.doorlock.ResetCallback
import com.tmall.campus.doorlock.UnlockCallback
import com.tmall.campus.doorlock.VOCError
import com.tmall.campus.doorlock.VocJSBErrorCode
import com.tmall.campus.doorlock.VocStatistics
import com.tmall.campus.doorlock.bluetooth.VocCommandType

import java.io.ByteArrayOutputStream
import java.util.concurrent.ConcurrentLinkedQueue

import kotlin.collections.ArrayDeque

/**
 * VOC 门锁会话
 */
class VocLockSession(
    val sessionId: String,
    val context: Context,
    val params: JSBParams,
    val operationType: OperationType
) {
    /**
     * 操作类型枚举
     */
    enum class OperationType {
        // 开锁
        UNLOCK,
        // 激活
        ACTIVATE,
        // 重置
        RESET,
        // 电量查询
        BATTERY
    }
    
    /**
     * 会话状态枚举
     */
    enum class SessionState {
        // 创建状态
        CREATED,
        // 扫描中
        SCANNING,
        // 连接中
        CONNECTING,
        // 已连接
        CONNECTED,
        // 通信中
        COMMUNICATING,
        // 已完成
        COMPLETED,
        // 失败
        FAILED,
        // 超时状态
        TIMEOUT
    }

    // 会话状态
    @Volatile
    var state: SessionState = SessionState.CREATED
        private set

    // 蓝牙基础组件
    var bluetoothGatt: BluetoothGatt? = null
    var leScanner: BluetoothLeScanner? = null
    var scanCallback: ScanCallback? = null
    var writeCharacteristic: BluetoothGattCharacteristic? = null
    var notifyCharacteristic: BluetoothGattCharacteristic? = null

    // 通信状态
    var randomNumber: String? = null  // 随机数
    /**
     * Outgoing byte packets waiting to be written; cleanup clears it.
     */
    val writeQueue = ConcurrentLinkedQueue<ByteArray>()
    var isWriting = false  // 写入中
    /**
     * Collects incoming bytes across notifications; cleanup resets this same stream rather than
     * replacing it.
     */
    var messageBuffer = ByteArrayOutputStream()
    
    /**
     * Starts as an empty array, not null, so readers need no null check.
     */
    var establishAck: ByteArray = byteArrayOf() // 建立连接确认
    var resetAck: String? = null

    // Handler用于超时及延迟回调
    val timeOutHandler = Handler(Looper.getMainLooper())
    /**
     * Only the reference is kept here; cleanup both cancels the posted work and nulls this field.
     */
    var communicationTimeoutRunnable: Runnable? = null

    // 回调 - 根据操作类型存储不同的回调
    var unlockCallback: UnlockCallback? = null
    /**
     * callErrorCallback only invokes the one matching operationType, for example batteryCallback
     * for BATTERY, and does nothing if it is null.
     */
    var activateCallback: ActivateCallback? = null
    var resetCallback: ResetCallback? = null
    var batteryCallback: BatteryCallback? = null

    // 当前执行的命令类型
    var currentCommand: VocCommandType? = null

    // 工作流程队列（命令序列）
    var workflow: ArrayDeque<VocCommandType> = ArrayDeque()

    // 会话相关
    var activationKey: String? = params.activationKey
    // 电量信息
    var battery: Int? = 0


    // 错误信息
    var jsbErrorCode: VocJSBErrorCode? = null
    /**
     * Written by recordError and read by the failure callbacks when they run.
     */
    var vocErrorMsg: String? = null

    // 时间记录
    val createTime: Long = System.currentTimeMillis()
    /**
     * Zero means not yet recorded; only createTime is set at construction.
     */
    var totalStartTime: Long = 0
    var scanTime: Long = 0
    var connectTime: Long = 0

    /**
     * 更新会话状态
     */
    fun updateState(newState: SessionState) {
        // No transition check, so any state can replace any other, including a finished one.
        state = newState
    }

    /**
     * 检查会话是否活跃
     */
    val isActive: Boolean get() {
        // CREATED is neither active nor finished.
        return state in setOf(
            SessionState.SCANNING,
            SessionState.CONNECTING,
            SessionState.CONNECTED,
            SessionState.COMMUNICATING
        )
    }

    /**
     * 检查会话是否已完成
     */
    val isFinished: Boolean get() {
        return state in setOf(
            SessionState.COMPLETED,
            SessionState.FAILED,
            SessionState.TIMEOUT,
        )
    }

    /**
     * 记录错误信息
     */
    fun recordError(error: VOCError, message: String? = null) {
        // The caller's message is used only for UNKNOWN; any other error reports its own message
        // and ignores the argument.
        vocErrorMsg = if (error != VOCError.UNKNOWN) {
            error.message
        } else {
            message
        }

        // 根据VOCError直接映射到VocJSBErrorCode
        val errorCode = when (error) {
            // Scan-side failures collapse into one code, so SCAN_TIMEOUT and BLUETOOTH_DISABLED
            // both report DEVICE_NOT_FOUND.
            VOCError.SCAN_TIMEOUT,
            VOCError.BLUETOOTH_DISABLED,
            VOCError.DEVICE_NOT_FOUND,
            VOCError.DEVICE_NOT_SUPPORT -> VocJSBErrorCode.DEVICE_NOT_FOUND

            VOCError.CONNECT_TIMEOUT -> VocJSBErrorCode.CONNECT_TIMEOUT

            VOCError.CONNECT_FAILED,
            VOCError.SERVICE_NOT_FOUND,
            VOCError.CHARACTERISTIC_NOT_FOUND,
            VOCError.ENABLE_NOTIFICATION_FAILED -> VocJSBErrorCode.CONNECT_FAILED

            VOCError.TASK_ABORTED -> VocJSBErrorCode.TASK_ABORTED

            else -> {
                // 根据操作类型设置默认错误码
                jsbErrorCode = when (operationType) {
                    // Unmapped errors fall back to the operation's own failure code, so a protocol
                    // error during UNLOCK becomes UNLOCK_FAILED.
                    OperationType.UNLOCK -> VocJSBErrorCode.UNLOCK_FAILED

                    OperationType.ACTIVATE -> VocJSBErrorCode.ACTIVATE_FAILED

                    OperationType.RESET -> VocJSBErrorCode.RESET_FAILED

                    OperationType.BATTERY -> VocJSBErrorCode.BATTERY_FAILED
                }

                updateState(SessionState.FAILED)
                // Returns early because jsbErrorCode is already set in this branch; the state is
                // still FAILED, as on the mapped path.
                return
            }
        }

        jsbErrorCode = errorCode
        updateState(SessionState.FAILED)
    }

    /**
     * 调用错误回调
     */
    fun callErrorCallback() {
        // Without a prior recordError, a fixed name per operation is reported instead.
        val errorCodeName = if (jsbErrorCode != null) {
            jsbErrorCode!!.name
        } else {
            // 根据操作类型取默认错误码
            when (operationType) {
                OperationType.UNLOCK -> "UNLOCK_FAILED"

                OperationType.ACTIVATE -> "ACTIVATE_FAILED"

                OperationType.RESET -> "RESET_FAILED"

                OperationType.BATTERY -> "BATTERY_FAILED"
            }
        }

        when (operationType) {
            OperationType.UNLOCK -> {
                // The callback and vocErrorMsg are read when the delayed task runs, not now; only
                // errorCodeName is fixed at posting time.
                timeOutHandler.postDelayed(
                    {
                        unlockCallback?.onUnlockFailed(errorCodeName, vocErrorMsg)
                    },
                    VocStatistics.RESET_INTERVAL
                )
            }

            OperationType.ACTIVATE -> {
                timeOutHandler.postDelayed(
                    {
                        activateCallback?.onActivateFailed(errorCodeName, vocErrorMsg)
                    },
                    VocStatistics.RESET_INTERVAL
                )
            }

            OperationType.RESET -> {
                timeOutHandler.postDelayed(
                    {
                        resetCallback?.onResetFailed(errorCodeName, vocErrorMsg)
                    },
                    VocStatistics.RESET_INTERVAL
                )
            }

            OperationType.BATTERY -> {
                timeOutHandler.postDelayed(
                    {
                        batteryCallback?.onBatteryFailed(errorCodeName, vocErrorMsg)
                    },
                    VocStatistics.RESET_INTERVAL
                )
            }
        }
    }

    /**
     * 清理资源
     */
    @SuppressLint("MissingPermission")
    fun cleanup() {
        // 停止扫描
        scanCallback?.let { leScanner?.stopScan(it) }
        // Scanning stops only when both callback and scanner are set; nulling them makes a second
        // cleanup do nothing here.
        scanCallback = null
        leScanner = null

        // 关闭蓝牙连接
        bluetoothGatt?.close()
        // Closed before being dropped so the GATT client is released, not only forgotten.
        bluetoothGatt = null

        // 清理Handler和任务
        timeOutHandler.removeCallbacksAndMessages(null)
        // The null token removes every pending runnable and message, including failure callbacks
        // posted by callErrorCallback that have not yet fired.
        communicationTimeoutRunnable = null

        // 清理缓冲区
        messageBuffer.reset()
        writeQueue.clear()
        workflow.clear()
    }
}
