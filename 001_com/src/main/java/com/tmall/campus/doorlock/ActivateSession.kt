/*
 * Builds the ACTIVATE command from its sign, the session's random number and activation key, and
 * writes it to the session's connection.
 */
package com.tmall.campus.doorlock

import com.tmall.campus.doorlock.bluetooth.BluetoothHelper
import com.tmall.campus.doorlock.bluetooth.VocCommandType
import com.tmall.campus.doorlock.session.VocLockSession

/**
 * 激活会话
 */
internal suspend fun VocLockHelperV2.activateSession(
    session: VocLockSession,
    sessionId: String
) {
    // With no activation key, nothing is built or written.
    session.activationKey?.let { activationKey ->
        BluetoothHelper.build(
            VocCommandType.ACTIVATE.sign,
            "", // mac地址设置为空字符串
            session.randomNumber,
            activationKey
        ).let { command ->
            writeValue(sessionId, command)
        }
    }
}
