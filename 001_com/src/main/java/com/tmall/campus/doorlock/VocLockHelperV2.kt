package com.tmall.campus.doorlock

import android.annotation.SuppressLint
import android.bluetooth.BluetoothAdapter
import android.bluetooth.BluetoothGattCharacteristic
import android.bluetooth.BluetoothGattDescriptor
import android.bluetooth.le.ScanFilter
import android.bluetooth.le.ScanSettings
import android.content.Context
import android.util.Log
import com.tmall.campus.doorlock.bluetooth.BluetoothHelper
import com.tmall.campus.doorlock.bluetooth.VocCommandType
import com.tmall.campus.doorlock.session.VocLockManager
import com.tmall.campus.doorlock.session.VocLockSession
import com.tmall.campus.utils.AESUtils
import com.tmall.campus.utils.extensions.launch
import kotlinx.coroutines.delay
import java.util.UUID

/**
 * Door-lock operations with one [VocLockSession] per call (kept by [VocLockManager]): scan for the
 * lock, connect, enable notifications, then run the session's command workflow; the result goes
 * to the session's callback.
 */
class VocLockHelperV2 {

    val TAG = "VocLockHelperV2"

    private val btAdapter: BluetoothAdapter? get() = BluetoothAdapter.getDefaultAdapter()

    fun unlock(context: Context, params: JSBParams, callback: UnlockCallback) {
        if (params.macAddress.isNullOrBlank()) return callback.onUnlockFailed("UNLOCK_FAILED", VOCError.EMPTY_MAC_ADDRESS.message)
        if (params.activationKey.isNullOrBlank()) return callback.onUnlockFailed("UNLOCK_FAILED", VOCError.EMPTY_ACTIVATION_KEY.message)
        VocLockManager.unlock(context, params, callback)?.let { findDevice(it) }
    }

    fun activate(context: Context, params: JSBParams, callback: ActivateCallback) {
        if (params.macAddress.isNullOrBlank()) return callback.onActivateFailed("ACTIVATE_FAILED", VOCError.EMPTY_MAC_ADDRESS.message)
        VocLockManager.activate(context, params, callback)?.let { findDevice(it) }
    }

    fun reset(context: Context, params: JSBParams, callback: ResetCallback) {
        if (params.macAddress.isNullOrBlank()) return callback.onResetFailed("RESET_FAILED", VOCError.EMPTY_MAC_ADDRESS.message)
        if (params.activationKey.isNullOrBlank()) return callback.onResetFailed("RESET_FAILED", VOCError.EMPTY_ACTIVATION_KEY.message)
        VocLockManager.reset(context, params, callback)?.let { findDevice(it) }
    }

    fun battery(context: Context, params: JSBParams, callback: BatteryCallback) {
        if (params.macAddress.isNullOrBlank()) return callback.onBatteryFailed("BATTERY_FAILED", VOCError.EMPTY_MAC_ADDRESS.message)
        if (params.activationKey.isNullOrBlank()) return callback.onBatteryFailed("BATTERY_FAILED", VOCError.EMPTY_ACTIVATION_KEY.message)
        VocLockManager.battery(context, params, callback)?.let { findDevice(it) }
    }

    fun disconnectAll(callback: DisconnectCallback) {
        VocLockManager.disconnectAll(callback)
    }

    @SuppressLint("MissingPermission")
    fun findDevice(sessionId: String) {
        val session = VocLockManager.getSession(sessionId) ?: return
        val adapter = btAdapter ?: return VocLockManager.failSession(sessionId, VOCError.DEVICE_NOT_SUPPORT)
        if (!adapter.isEnabled) return VocLockManager.failSession(sessionId, VOCError.BLUETOOTH_DISABLED)
        val scanner = adapter.bluetoothLeScanner ?: return VocLockManager.failSession(sessionId, VOCError.DEVICE_NOT_SUPPORT)
        session.updateState(VocLockSession.SessionState.SCANNING)
        session.scanTime = System.currentTimeMillis()
        val callback = VocScanCallback(this, session.params.macAddress, sessionId)
        session.leScanner = scanner
        session.scanCallback = callback
        val settings = ScanSettings.Builder().setScanMode(ScanSettings.SCAN_MODE_LOW_LATENCY).build()
        val filters = listOf(ScanFilter.Builder().setDeviceName(LOCK_NAME).build())
        scanner.startScan(filters, settings, callback)
        session.timeOutHandler.postDelayed({
            if (session.state == VocLockSession.SessionState.SCANNING) {
                VocLogger.reportTime("蓝牙扫描时长", "${session.params.macAddress}", "超时")
                stopScan(session)
                VocLockManager.failSession(sessionId, VOCError.SCAN_TIMEOUT)
            }
        }, VocStatistics.SCAN_TIMEOUT)
    }

    @SuppressLint("MissingPermission")
    private fun stopScan(session: VocLockSession) {
        session.scanCallback?.let { session.leScanner?.stopScan(it) }
    }

    @SuppressLint("MissingPermission")
    fun onDeviceFound(sessionId: String, deviceId: String?) {
        val session = VocLockManager.getSession(sessionId) ?: return
        if (session.state != VocLockSession.SessionState.SCANNING) return
        VocLogger.report("connect", "onDeviceFound", "macAddress: $deviceId")
        VocLogger.reportTime("蓝牙扫描时长", "$deviceId", "${System.currentTimeMillis() - session.scanTime}")
        session.timeOutHandler.removeCallbacksAndMessages(null)
        stopScan(session)
        if (deviceId.isNullOrBlank()) return VocLockManager.failSession(sessionId, VOCError.EMPTY_MAC_ADDRESS)
        val device = btAdapter?.getRemoteDevice(deviceId) ?: return VocLockManager.failSession(sessionId, VOCError.DEVICE_NOT_FOUND)
        session.updateState(VocLockSession.SessionState.CONNECTING)
        session.connectTime = System.currentTimeMillis()
        VocLogger.report("connect", "start connect")
        session.bluetoothGatt = device.connectGatt(session.context, false, VocGattCallback(sessionId, this))
        session.timeOutHandler.postDelayed({
            if (session.state == VocLockSession.SessionState.CONNECTING) {
                VocLockManager.failSession(sessionId, VOCError.CONNECT_TIMEOUT)
            }
        }, VocStatistics.CONNECT_TIMEOUT)
    }

    @SuppressLint("MissingPermission")
    fun startNotificationService(sessionId: String) {
        val session = VocLockManager.getSession(sessionId) ?: return
        val gatt = session.bluetoothGatt
        val characteristic = session.notifyCharacteristic
        val ok = gatt != null && characteristic != null && gatt.setCharacteristicNotification(characteristic, true) && run {
            val config = characteristic.getDescriptor(CLIENT_CONFIG) ?: return@run false
            config.value = if (characteristic.properties and BluetoothGattCharacteristic.PROPERTY_NOTIFY != 0) {
                BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE
            } else {
                BluetoothGattDescriptor.ENABLE_INDICATION_VALUE
            }
            gatt.writeDescriptor(config)
        }
        VocLogger.report("connect", "enableCharacteristicNotifications", "result: $ok")
        if (ok) session.updateState(VocLockSession.SessionState.COMMUNICATING)
        else VocLockManager.failSession(sessionId, VOCError.ENABLE_NOTIFICATION_FAILED)
    }

    fun writeNextCommand(sessionId: String) {
        val session = VocLockManager.getSession(sessionId) ?: return
        val command = session.workflow.firstOrNull() ?: return
        session.currentCommand = command
        VocLogger.report("request", "writeNextCommand", "$command")
        session.context.launch {
            try {
            when (command) {
                VocCommandType.REQUEST_RANDOM_NUMBER, VocCommandType.ENCRYPTED_LINK_ESTABLISH ->
                    writeValue(sessionId, command.commandHex)
                VocCommandType.GENERATE_KEY -> {
                    session.activationKey = AESUtils.buildSecretKey()
                    val key = session.activationKey
                    if (key.isNullOrBlank()) {
                        VocLockManager.failSession(sessionId, VOCError.EMPTY_ACTIVATION_KEY)
                    } else {
                        VocLogger.reportKey(key, "${session.params.macAddress}".uppercase(), null)
                        writeValue(sessionId, BluetoothHelper.build(command.sign, key, session.randomNumber, DEFAULT_KEY))
                    }
                }
                VocCommandType.ACTIVATE -> activateSession(session, sessionId)
                VocCommandType.UNLOCK, VocCommandType.RESET, VocCommandType.BATTERY_LEVEL -> {
                    val key = session.activationKey
                    if (key.isNullOrBlank()) VocLockManager.failSession(sessionId, VOCError.EMPTY_ACTIVATION_KEY)
                    else writeValue(sessionId, BluetoothHelper.build(command.sign, "", session.randomNumber, key))
                }
                else -> finish(sessionId)
            }
            } catch (e: Exception) {
                VocLockManager.failSession(sessionId, VOCError.UNKNOWN, e.message)
            }
        }
    }

    suspend fun writeValue(sessionId: String, command: String?) {
        val session = VocLockManager.getSession(sessionId) ?: return
        if (session.isWriting) return
        val data = BluetoothHelper.hexStringToByteArray(command) ?: return
        var from = 0
        while (from < data.size) {
            val to = minOf(data.size, from + PACKET_SIZE)
            session.writeQueue.offer(data.copyOfRange(from, to))
            from = to
        }
        session.isWriting = true
        sendNextPacket(sessionId)
    }

    @SuppressLint("MissingPermission")
    suspend fun sendNextPacket(sessionId: String) {
        val session = VocLockManager.getSession(sessionId) ?: return
        val data = session.writeQueue.peek()
        if (data == null) {
            session.isWriting = false
            return
        }
        VocLogger.report("request", "sendNextPacket", "${BluetoothHelper.byteArrayToHex(data)}")
        delay(50)
        session.communicationTimeoutRunnable?.let { session.timeOutHandler.postDelayed(it, VocStatistics.COMMUNICATION_TIMEOUT) }
        val characteristic = session.writeCharacteristic ?: return
        characteristic.value = data
        if (session.bluetoothGatt?.writeCharacteristic(characteristic) == true) session.writeQueue.poll()
    }

    fun onMessageReceiveEnd(sessionId: String) {
        val session = VocLockManager.getSession(sessionId) ?: return
        val message = session.messageBuffer.toByteArray()
        session.messageBuffer.reset()
        val ack = BluetoothHelper.byteArrayToHex(message)
        VocLogger.report("response", "onReceiveMessageEnd", "${session.currentCommand}")
        val ok = when (session.currentCommand) {
            VocCommandType.REQUEST_RANDOM_NUMBER -> {
                session.randomNumber = ack
                !ack.isNullOrBlank()
            }
            VocCommandType.ENCRYPTED_LINK_ESTABLISH -> {
                session.establishAck = message
                val key = if (session.workflow.contains(VocCommandType.GENERATE_KEY)) DEFAULT_KEY else session.activationKey
                parseOk(ack, session.randomNumber, key)
            }
            VocCommandType.GENERATE_KEY -> parseOk(ack, session.randomNumber, DEFAULT_KEY)
            VocCommandType.ACTIVATE -> parseOk(ack, session.randomNumber, session.activationKey)
            VocCommandType.RESET -> {
                session.resetAck = ack
                true
            }
            VocCommandType.BATTERY_LEVEL -> {
                val hex = parseData(ack, session.randomNumber, session.activationKey)
                session.battery = hex?.let { extractBattery(it) }
                session.battery != null
            }
            VocCommandType.UNLOCK -> ack?.uppercase()?.startsWith("55AAFF0B0001000A") == true ||
                parseOk(ack, session.randomNumber, session.activationKey)
            else -> true
        }
        if (!ok) {
            val error = when (session.currentCommand) {
                VocCommandType.REQUEST_RANDOM_NUMBER -> when {
                    session.workflow.contains(VocCommandType.UNLOCK) -> VOCError.UNLOCK_FAILED
                    session.workflow.contains(VocCommandType.BATTERY_LEVEL) -> VOCError.REQUEST_BATTERY_FAILED
                    session.workflow.contains(VocCommandType.ACTIVATE) -> VOCError.ACTIVATE_FAILED
                    else -> VOCError.UNKNOWN
                }
                VocCommandType.ENCRYPTED_LINK_ESTABLISH -> VOCError.ESTABLISH_ENCRYPT_LINK_FAILED
                VocCommandType.BATTERY_LEVEL -> VOCError.REQUEST_BATTERY_FAILED
                VocCommandType.UNLOCK -> VOCError.UNLOCK_FAILED
                else -> VOCError.ACTIVATE_FAILED
            }
            return VocLockManager.failSession(sessionId, error, error.message)
        }
        session.workflow.removeFirstOrNull()
        writeNextCommand(sessionId)
    }

    private fun parseOk(ack: String?, randomNumber: String?, key: String?): Boolean =
        !ack.isNullOrBlank() && !randomNumber.isNullOrBlank() && !key.isNullOrBlank() &&
            runCatching { BluetoothHelper.parse(ack, randomNumber, key).first }.getOrDefault(false)

    private fun parseData(ack: String?, randomNumber: String?, key: String?): String? =
        if (ack.isNullOrBlank() || randomNumber.isNullOrBlank() || key.isNullOrBlank()) null
        else runCatching { BluetoothHelper.parse(ack, randomNumber, key).second }.getOrNull()

    private fun extractBattery(message: String): Int? = try {
        when {
            message.length < 16 -> null
            message.substring(8, 10) != "FF" -> message.substring(10, 12).toInt(16)
            message.substring(12, 14) != "FF" -> message.substring(14, 16).toInt(16)
            else -> null
        }
    } catch (e: Exception) {
        null
    }

    /** The workflow reached its end step: report success and close the link. */
    private fun finish(sessionId: String) {
        val session = VocLockManager.getSession(sessionId) ?: return
        VocLogger.reportTime("总时长", "${session.params.macAddress}", "${System.currentTimeMillis() - session.totalStartTime}")
        when (session.currentCommand) {
            VocCommandType.UNLOCK_FINISH -> session.unlockCallback?.onUnlockSuccess()
            VocCommandType.ACTIVATE_FINISH -> session.activateCallback?.onActivateSuccess(ActivateResult(session.activationKey))
            VocCommandType.RESET_FINISH -> session.resetCallback?.onResetSuccess()
            VocCommandType.BATTERY_FINISH -> session.batteryCallback?.onBatterySuccess(session.battery?.toString())
            else -> {}
        }
        VocLockManager.disconnect(sessionId, null)
    }

    /** The link dropped: a finished session is already closed; any other fails. */
    fun handleDisconnection(sessionId: String) {
        val session = VocLockManager.getSession(sessionId) ?: return
        Log.d(TAG, "handleDisconnection: $sessionId ${session.state}")
        if (session.isActive) VocLockManager.failSession(sessionId, VOCError.CONNECT_FAILED)
    }

    companion object {
        const val LOCK_NAME = "~vTmallLock"
        /** The lock's factory key (not in the source; the setting voc.default.key names it). */
        val DEFAULT_KEY: String get() = System.getProperty("voc.default.key", "YOUR_DEFAULT_LOCK_KEY_HEX")
        const val PACKET_SIZE = 20
        val CLIENT_CONFIG: UUID = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb")
    }
}
