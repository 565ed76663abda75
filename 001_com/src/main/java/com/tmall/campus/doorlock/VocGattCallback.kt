/*
 * Drives one lock session through its BLE GATT exchange, looking the session up by id in
 * VocLockManager. Most callbacks return early once that id is no longer registered. A successful
 * connection starts service discovery. Discovery picks the write and notify characteristics and
 * asks the helper to start notifications, and a successful descriptor write moves on to the next
 * command. Each confirmed characteristic write asks the helper for the next packet. Incoming
 * notifications are appended to the session's message buffer, and a message counts as complete
 * after 200 ms with no new notification. A failing step fails the session with a VOCError.
 */
package com.tmall.campus.doorlock

import android.annotation.SuppressLint
import android.bluetooth.BluetoothGatt
import android.bluetooth.BluetoothGattCallback
import android.bluetooth.BluetoothGattCharacteristic
import android.bluetooth.BluetoothGattDescriptor
import android.bluetooth.BluetoothProfile
import android.util.Log

import com.tmall.campus.doorlock.bluetooth.BluetoothHelper
import com.tmall.campus.doorlock.session.VocLockManager
import com.tmall.campus.doorlock.session.VocLockSession
import com.tmall.campus.utils.extensions.launch

class VocGattCallback(
    private val sessionId: String,
    private val lockHelper: VocLockHelperV2
) : BluetoothGattCallback() {

    /**
     * If this runs, the session fails with COMMUNICATION_TIMEOUT; onCharacteristicChanged removes
     * it from the session's handler on the first non-empty notification.
     */
    val communicationTimeoutRunnable = Runnable {
        Log.d(lockHelper.TAG, "communication timeOut for session $sessionId")
        VocLockManager.failSession(sessionId, VOCError.COMMUNICATION_TIMEOUT)
    }

    // 一段时间内未收到新数据，视为消息接收结束
    val messageReceiveTimeoutRunnable = Runnable {
        // Runs 200 ms after the last accepted notification, telling the helper the buffered
        // message is complete.
        Log.d(lockHelper.TAG, "read message timeOut: you can proceed to the next step for session $sessionId")
        lockHelper.onMessageReceiveEnd(sessionId)
    }

    init {
        // Storing the runnable on the session lets notification handling remove this exact
        // instance; if the session isn't registered at construction, nothing is stored.
        VocLockManager.getSession(sessionId)?.communicationTimeoutRunnable = communicationTimeoutRunnable
    }

    @SuppressLint("MissingPermission")
    override fun onConnectionStateChange(gatt: BluetoothGatt?, status: Int, newState: Int) {
        val session = VocLockManager.getSession(sessionId) ?: return

        Log.d(
            lockHelper.TAG,
            "onConnectionStateChange: $status, $newState for session $sessionId"
        )
        VocLogger.report("connect", "onConnectionStateChange", "status: $status", "newState: $newState")

        when (newState) {
            BluetoothProfile.STATE_DISCONNECTED -> {
                session.context.launch {
                    lockHelper.handleDisconnection(sessionId)
                }
            }

            BluetoothProfile.STATE_CONNECTED -> {
                // A connect that arrives after the session has finished is logged and ignored, so
                // no discovery starts.
                if (session.isFinished) {
                    Log.w(lockHelper.TAG, "Connection success but session already finished: $sessionId, state: ${session.state}")
                    return
                }
                // Reports milliseconds since session.connectTime; e.g. connectTime 1000 and now
                // 3500 gives "2500".
                VocLogger.reportTime(
                    "连接时长",
                    session.params.macAddress.toString(),
                    "${System.currentTimeMillis() - session.connectTime}"
                )
                // 停止超时检测
                session.timeOutHandler?.removeCallbacksAndMessages(null)

                session.updateState(VocLockSession.SessionState.CONNECTED)
                // The result arrives in onServicesDiscovered; a null bluetoothGatt skips discovery
                // without failing the session.
                session.bluetoothGatt?.discoverServices()
            }

            else -> {
                // Any other state, such as connecting or disconnecting, fails the session with
                // CONNECT_FAILED.
                session.context.launch {
                    VocLockManager.failSession(sessionId, VOCError.CONNECT_FAILED)
                }
            }
        }
    }

    override fun onServicesDiscovered(gatt: BluetoothGatt, status: Int) {
        val session = VocLockManager.getSession(sessionId) ?: return

        Log.d(lockHelper.TAG, "onServicesDiscovered: $status for session $sessionId")

        // Matches on UUID.toString(), which is lowercase, so SERVICE_UUID has to be written in
        // lowercase to match.
        val vocService = gatt.services.find {
            it.uuid.toString() == VocStatistics.SERVICE_UUID
        }

        if (vocService == null) {
            VocLockManager.failSession(sessionId, VOCError.SERVICE_NOT_FOUND)
            return
        }

        // The first characteristic with either write property becomes the write target and the
        // first with the notify property the notify target; one characteristic can be both.
        vocService.characteristics.let { characteristics ->
            session.writeCharacteristic = characteristics.find {
                it?.properties?.and(BluetoothGattCharacteristic.PROPERTY_WRITE) != 0 ||
                        it?.properties?.and(BluetoothGattCharacteristic.PROPERTY_WRITE_NO_RESPONSE) != 0
            }

            session.notifyCharacteristic = characteristics.find {
                it?.properties?.and(BluetoothGattCharacteristic.PROPERTY_NOTIFY) != 0
            }

            // The helper is asked to start notifications only when both exist; missing either
            // fails with CHARACTERISTIC_NOT_FOUND.
            if (session.writeCharacteristic != null && session.notifyCharacteristic != null) {
                lockHelper.startNotificationService(sessionId)
            } else {
                VocLockManager.failSession(sessionId, VOCError.CHARACTERISTIC_NOT_FOUND)
                return
            }
        }
    }

    override fun onCharacteristicWrite(
        gatt: BluetoothGatt?,
        characteristic: BluetoothGattCharacteristic,
        status: Int
    ) {
        val session = VocLockManager.getSession(sessionId) ?: return

        VocLogger.report("connect", "onCharacteristicWrite", "status: $status")
        Log.d(lockHelper.TAG, "onCharacteristicWrite: status: $status characteristic ${BluetoothHelper.byteArrayToHex(characteristic.value)} ${characteristic.value.size}")

        // Packets go out one per write confirmation, because only a successful write launches
        // sendNextPacket; a failed write fails with CONNECT_FAILED.
        if (status == BluetoothGatt.GATT_SUCCESS) {
            session.context.launch {
                lockHelper.sendNextPacket(sessionId)
            }
        } else {
            VocLockManager.failSession(sessionId, VOCError.CONNECT_FAILED)
        }
    }

    override fun onCharacteristicChanged(
        gatt: BluetoothGatt?,
        characteristic: BluetoothGattCharacteristic
    ) {
        val session = VocLockManager.getSession(sessionId) ?: return

        Log.d(lockHelper.TAG, "onCharacteristicChanged: value: ${characteristic.value.size}  ${BluetoothHelper.byteArrayToHex(characteristic.value)} for session $sessionId")

        VocLogger.report("response", "onCharacteristicChanged", "size: ${characteristic.value.size}", "value: ${BluetoothHelper.byteArrayToHex(characteristic.value)}")

        // 处理接收到的数据
        if (characteristic.uuid != session.notifyCharacteristic?.uuid) return
        // Only non-empty values from the notify characteristic get past here; anything else leaves
        // every timer untouched.
        val value = characteristic.value
        if (value.size == 0) return

        // Data from the lock cancels the communication timeout.
        session.communicationTimeoutRunnable?.let { runnable ->
            session.timeOutHandler?.removeCallbacks(runnable)
        }
        // Removing before re-posting restarts the 200 ms window on every packet; e.g. packets at
        // 0, 50 and 120 ms end the message at 320 ms.
        session.timeOutHandler?.removeCallbacks(messageReceiveTimeoutRunnable)
        session.timeOutHandler?.postDelayed(messageReceiveTimeoutRunnable, 200L)

        // Bytes accumulate across notifications in arrival order until the receive-end timer
        // fires.
        session.messageBuffer.write(value)
    }

    override fun onDescriptorWrite(
        gatt: BluetoothGatt?,
        descriptor: BluetoothGattDescriptor,
        status: Int
    ) {
        Log.d(lockHelper.TAG, "onDescriptorWrite: $status for session $sessionId")
        VocLogger.report("connect", "onDescriptorWrite", "status: $status")

        // Unlike the other callbacks, this one doesn't check that the session exists; success
        // hands control to writeNextCommand, failure fails with ENABLE_NOTIFICATION_FAILED.
        if (status == BluetoothGatt.GATT_SUCCESS) {
            lockHelper.writeNextCommand(sessionId)
        } else {
            VocLockManager.failSession(sessionId, VOCError.ENABLE_NOTIFICATION_FAILED)
        }
    }

}
