/*
 * After releasing the connection, picks the outcome from currentCommand. Finish commands report
 * success to their callbacks. A reconnect step advances workflow and writes the next command.
 * Anything else reports an error.
 */
package com.tmall.campus.doorlock

import com.tmall.campus.doorlock.bluetooth.VocCommandType

/**
 * 连接状态改变时走这里
 */
internal suspend inline fun VocLockHelper.handleConnectionStateChange() {
    release()
    when (currentCommand) {
        VocCommandType.UNLOCK_FINISH -> {
            VocLogger.reportTime(
                "开锁总时长",
                macAddress.toString(),
                (System.currentTimeMillis() - unlockTotalTime).toString()
            )
            unlockCallback?.onUnlockSuccess()
        }
        VocCommandType.ACTIVATE_FINISH -> {
            VocLogger.reportTime(
                "激活总时长",
                macAddress.toString(),
                (System.currentTimeMillis() - activateTotalTime).toString()
            )
            activateCallback?.onActivateSuccess(ActivateResult(activationKey))
        }
        VocCommandType.RESET_FINISH -> {
            resetCallback?.onResetSuccess()
        }
        VocCommandType.BATTERY_FINISH -> {
            // Copied to a local so the null check holds for the smart cast.
            val v = battery
            if (v != null) {
                batteryCallback?.onBatterySuccess(v.toInt().toString())
            } else {
                batteryCallback?.onBatteryFailed(null, VOCError.EMPTY_BATTERY.message)
            }
        }
        VocCommandType.DISCONNECT_FOR_RECONNECT -> {
            // Drops the finished step from the head of workflow before writing the next command.
            workflow.removeFirst()
            writeNextCommand()
        }
        VocCommandType.DISCONNECT -> {
            onErrorReturn()
        }
        else -> {
            // Records UNKNOWN only when no earlier error message was set, so a more specific
            // recorded error is kept.
            if (vocErrorMsg.isNullOrBlank()) {
                onErrorRecord(VOCError.UNKNOWN, "连接失败")
            }
            onErrorReturn()
        }
    }
}
