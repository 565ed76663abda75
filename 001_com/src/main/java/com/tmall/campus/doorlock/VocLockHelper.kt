/*
 * Runs one Bluetooth LE door-lock job (unlock, activate, reset or battery read) from scanning
 * through to disconnect. Each public entry method loads a queue of command types into `workflow`
 * and calls `findDevices`. The scan matches the lock by a MAC parsed from its advertisement, then
 * `connect` opens GATT. `gattCallback` discovers the service, picks the write and notify
 * characteristics and enables notifications; the descriptor write then starts `writeNextCommand`.
 * Each command goes out in packets through `writeQueue`, reply chunks gather in `messageBuffer`
 * until 200 ms of silence, and `onMessageReceiveEnd` either pops the `workflow` head or swaps the
 * queue for DISCONNECT before writing the next command. The companion flag `isWorking` blocks a
 * second job on any instance until `release` clears it, and `onErrorRecord` plus `onErrorReturn`
 * report failures to whichever callback is set.
 */
package com.tmall.campus.doorlock

import android.annotation.SuppressLint
import android.bluetooth.BluetoothAdapter
import android.bluetooth.BluetoothGatt
import android.bluetooth.BluetoothGattCallback
import android.bluetooth.BluetoothGattCharacteristic
import android.bluetooth.BluetoothGattDescriptor
import android.bluetooth.BluetoothProfile
import android.bluetooth.le.BluetoothLeScanner
import android.bluetooth.le.ScanCallback
import android.bluetooth.le.ScanFilter
import android.bluetooth.le.ScanResult
import android.bluetooth.le.ScanSettings
import android.content.Context
import android.os.Handler
import android.os.Looper
import android.util.Log
import com.tmall.campus.doorlock.bluetooth.BluetoothHelper
import com.tmall.campus.doorlock.bluetooth.VocCommandType
import com.tmall.campus.utils.AESUtils
import com.tmall.campus.utils.extensions.launch
import kotlinx.coroutines.delay
import java.io.ByteArrayOutputStream
import java.util.Locale
import java.util.UUID
import java.util.concurrent.ConcurrentLinkedQueue

class VocLockHelper {

    companion object {
        /**
         * Shared by every instance. It is set true just before the scan starts, cleared on early
         * failures and cleared by `release` after its delay. Each entry method rejects a new job
         * while it is true.
         */
        @JvmField
        var isWorking = false
    }

    val TAG = "VocLockHelper"

    /**
     * Also serves as the coroutine scope for every `launch` here. While it is null, each
     * `context?.launch` step does nothing.
     */
    var context: Context? = null

    var macAddress: String? = null

    var activationKey: String? = null

    /**
     * `serialNumber` reads from this string. Only `unlock` and `activate` update it.
     */
    var advertisString: String? = null

    /**
     * The remaining commands of the job. The head is the command in flight and is removed only
     * after a good reply or by `reconnect`. On failure the whole queue is replaced by a single
     * DISCONNECT.
     */
    var workflow = ArrayDeque<VocCommandType>()

    /**
     * Chosen by `writeNextCommand` from the `workflow` head. `onMessageReceiveEnd` uses it to
     * decide how to read the buffered reply.
     */
    var currentCommand: VocCommandType? = null

    /**
     * Hex of the lock's reply to REQUEST_RANDOM_NUMBER, passed to every later `build` and `parse`
     * call.
     */
    var randomNumber: String? = null

    /**
     * Raw reply to ENCRYPTED_LINK_ESTABLISH, which `isLinkEstablished` checks.
     */
    var establishAck: ByteArray = byteArrayOf()

    var battery: Int? = 0

    var resetAck: String? = null

    /**
     * Packets of the command being sent. A packet leaves the queue only after
     * `writeCharacteristic` accepts it, and the next one goes out from `onCharacteristicWrite`.
     */
    val writeQueue = ConcurrentLinkedQueue<ByteArray>()

    /**
     * True while `writeQueue` is draining. `writeValue` drops any command it is given while this
     * is set.
     */
    var isWriting = false

    /**
     * Collects notification chunks of one reply. It is reset after each `onMessageReceiveEnd`.
     */
    var messageBuffer = ByteArrayOutputStream()

    /**
     * Main-looper handler for all four timeout runnables. `release` removes everything posted on
     * it.
     */
    val timeOutHandler = Handler(Looper.getMainLooper())

    val btAdapter: BluetoothAdapter? = BluetoothAdapter.getDefaultAdapter()

    var mLeScanner: BluetoothLeScanner? = null

    var mLeScanCallback: ScanCallback? = null

    var unlockCallback: UnlockCallback? = null

    var activateCallback: ActivateCallback? = null

    var resetCallback: ResetCallback? = null

    var batteryCallback: BatteryCallback? = null

    /**
     * The last recorded error text and mapped code, which `onErrorReturn` reads.
     */
    var vocErrorMsg: String? = null

    var jsbErrorCode: VocJSBErrorCode? = null

    /**
     * Start timestamps in milliseconds. Durations are logged from them.
     */
    var scanTime: Long = 0

    var connectTime: Long = 0

    var unlockTotalTime: Long = 0

    var activateTotalTime: Long = 0

    var bluetoothGatt: BluetoothGatt? = null

    var writeCharacteristic: BluetoothGattCharacteristic? = null

    var notifyCharacteristic: BluetoothGattCharacteristic? = null

    /**
     * Takes characters 10 through 27 (18 characters) of the advertisement string. For example, a
     * 30-character string yields its middle 18 characters. A null string gives "", and a string
     * shorter than 28 throws inside substring, which is caught and also gives "".
     */
    val serialNumber: String
        get() = try {
            advertisString?.substring(10, 28) ?: ""
        } catch (e: Exception) {
            ""
        }

    @SuppressLint("MissingPermission")
    val gattCallback: BluetoothGattCallback = object : BluetoothGattCallback() {
        // Runs on a binder thread. Work that needs the job's coroutine scope is moved into
        // `context?.launch`.
        override fun onConnectionStateChange(gatt: BluetoothGatt?, status: Int, newState: Int) {
            Log.d(TAG, "onConnectionStateChange: $status, $newState $this")
            VocLogger.report(
                "connect",
                "onConnectionStateChange",
                "status: $status",
                "newState: $newState"
            )
            when (newState) {
                BluetoothProfile.STATE_CONNECTED -> {
                    VocLogger.reportTime(
                        "连接时长",
                        "$macAddress",
                        "${System.currentTimeMillis() - connectTime}"
                    )
                    // The connect timeout is cancelled as soon as the link is up, so slow service
                    // discovery is not reported as a connect timeout.
                    timeOutHandler.removeCallbacks(connectTimeoutRunnable)
                    bluetoothGatt?.discoverServices()
                }

                BluetoothProfile.STATE_DISCONNECTED -> {
                    // Disconnect handling runs inside the context's coroutine scope through
                    // `handleConnectionStateChange`.
                    context?.launch {
                        handleConnectionStateChange()
                    }
                }

                else -> context?.launch {
                    release(true)
                    onErrorRecord(
                        VOCError.CONNECT_FAILED
                    )
                    onErrorReturn()
                }
            }
        }

        override fun onServicesDiscovered(gatt: BluetoothGatt, status: Int) {
            Log.d(TAG, "onServicesDiscovered: $status $this")
            // Compares against `UUID.toString()`, which yields lowercase hex, so `SERVICE_UUID`
            // must be written in that same form to match.
            val vocService = gatt.services.firstOrNull {
                it.uuid.toString() == VocStatistics.SERVICE_UUID
            }
            // Here the job ends by asking for a disconnect; no failure callback is invoked
            // directly at this point.
            if (vocService == null) {
                isWorking = false
                onErrorRecord(
                    VOCError.SERVICE_NOT_FOUND
                )
                disconnect()
                return
            }

            // Later matches overwrite earlier ones, so the last write-capable and the last
            // notify-capable characteristic win. One characteristic can fill both roles.
            vocService.characteristics.forEach {
                if (it == null || it.properties and BluetoothGattCharacteristic.PROPERTY_WRITE != 0 || it.properties and BluetoothGattCharacteristic.PROPERTY_WRITE_NO_RESPONSE != 0) {
                    writeCharacteristic = it
                }

                if (it == null || it.properties and BluetoothGattCharacteristic.PROPERTY_NOTIFY != 0) {
                    notifyCharacteristic = it
                }
            }

            if (writeCharacteristic == null || notifyCharacteristic == null) {
                isWorking = false
                onErrorRecord(
                    VOCError.CHARACTERISTIC_NOT_FOUND
                )
                disconnect()
                return
            }

            // The workflow does not start here; it begins in `onDescriptorWrite` once the
            // notification descriptor has been written.
            startNotificationService()
        }

        override fun onCharacteristicWrite(
            gatt: BluetoothGatt?,
            characteristic: BluetoothGattCharacteristic,
            status: Int
        ) {
            VocLogger.report(
                "connect",
                "onCharacteristicWrite",
                "status: $status"
            )
            Log.d(
                TAG,
                "onCharacteristicWrite: " +
                        "status: $status " +
                        "characteristic ${BluetoothHelper.byteArrayToHex(characteristic.value)} " +
                        characteristic.value.size
            )
            // A failed write leaves its packet at the head of `writeQueue` and sends nothing more.
            // Only the communication timeout posted before that write can then end the job.
            if (status != BluetoothGatt.GATT_SUCCESS) {
                return
            }

            // The previous packet went out, send the next queued one
            context?.launch {
                sendNextPacket()
            }
        }

        override fun onCharacteristicChanged(
            gatt: BluetoothGatt?,
            characteristic: BluetoothGattCharacteristic
        ) {
            Log.d(
                TAG,
                "onCharacteristicChanged: value: ${characteristic.value.size}  ${
                    BluetoothHelper.byteArrayToHex(
                        characteristic.value
                    )
                }, $this"
            )
            VocLogger.report(
                "response",
                "onCharacteristicChanged",
                "size: ${characteristic.value.size}",
                "value: ${BluetoothHelper.byteArrayToHex(characteristic.value)}"
            )
            // Notifications from other characteristics are ignored and do not touch the reply
            // timers.
            if (characteristic.uuid != notifyCharacteristic?.uuid) {
                return
            }

            val value = characteristic.value
            if (value == null || value.isEmpty()) {
                return
            }

            // A reply may arrive in several notifications; it counts as complete after 200 ms of silence
            timeOutHandler.removeCallbacks(communicationTimeoutRunnable)
            timeOutHandler.removeCallbacks(messageReceiveTimeoutRunnable)
            timeOutHandler.postDelayed(
                messageReceiveTimeoutRunnable,
                200L
            )
            // The chunk is appended after the 200 ms timer is re-armed. Every chunk therefore
            // pushes `onMessageReceiveEnd` back by another 200 ms.
            messageBuffer.write(value)
        }

        override fun onDescriptorWrite(
            gatt: BluetoothGatt?,
            descriptor: BluetoothGattDescriptor,
            status: Int
        ) {
            Log.d(TAG, "onDescriptorWrite: $status")
            VocLogger.report("connect", "onDescriptorWrite", "status: $status")
            if (status != BluetoothGatt.GATT_SUCCESS) {
                return
            }

            // The successful descriptor write is what sends the first command, so `workflow` must
            // already hold the job's commands by now.
            writeNextCommand()
        }
    }

    fun startNotificationService() {
        // The elvis return fires only when `notifyCharacteristic` is null; in that case no error
        // is recorded. A false result from enabling leads to an error and a disconnect.
        val result = notifyCharacteristic?.let {
            enableCharacteristicNotifications(it)
        } ?: return
        VocLogger.report("connect", "enableCharacteristicNotifications", "result: $result")
        if (!result) {
            onErrorRecord(
                VOCError.ENABLE_NOTIFICATION_FAILED
            )
            disconnect()
        }
    }

    /**
     * Fires 200 ms after the last reply chunk and hands the collected reply to
     * `onMessageReceiveEnd`.
     */
    val messageReceiveTimeoutRunnable = Runnable {
        Log.d(TAG, "read message timeOut: you can proceed to the next step")
        onMessageReceiveEnd()
    }

    /**
     * Posted before each packet write and cancelled by the first notification that arrives. If the
     * lock stays silent for `COMMUNICATION_TIMEOUT`, the link is dropped.
     */
    val communicationTimeoutRunnable = Runnable {
        Log.d(TAG, "communication timeOut")
        onCommunicationDisconnect()
    }

    val scanTimeoutRunnable = Runnable {
        VocLogger.reportTime("蓝牙扫描时长", "$macAddress", "超时")
        onScanTimeout()
    }

    val connectTimeoutRunnable = Runnable {
        VocLogger.reportTime("连接时长", "$macAddress", "超时")
        Log.d(TAG, "connect timeOut")
        onConnectTimeout()
    }

    /**
     * Loads `UNLOCK_WORK_FLOW`, checks the inputs and starts the scan. Requires a MAC address and
     * an activation key.
     */
    fun unlock(context: Context, vocJsbParam: JSBParams, callback: UnlockCallback? = null) {
        // These assignments run before the busy check, so they take effect even when the call is
        // then rejected.
        this.context = context
        this.unlockCallback = callback
        Log.d(TAG, "unlock: isWorking: $isWorking")
        VocLogger.report("job", "isWorking: $isWorking")
        if (isWorking) {
            this.unlockCallback?.onUnlockFailed(
                "UNLOCK_FAILED", VOCError.JOB_IS_RUNNING.message
            )
            return
        }

        workflow.clear()
        workflow.addAll(VocStatistics.UNLOCK_WORK_FLOW)
        // The other callbacks are cleared so that `onErrorReturn` reports to this job's callback
        // alone.
        activateCallback = null
        resetCallback = null
        batteryCallback = null
        macAddress = vocJsbParam.macAddress
        activationKey = vocJsbParam.activationKey
        advertisString = vocJsbParam.advertisString
        if (macAddress.isNullOrBlank()) {
            isWorking = false
            onErrorRecord(
                VOCError.EMPTY_MAC_ADDRESS
            )
            onErrorReturn()
            return
        }

        if (activationKey.isNullOrBlank()) {
            isWorking = false
            onErrorRecord(
                VOCError.EMPTY_ACTIVATION_KEY
            )
            onErrorReturn()
            return
        }

        Log.d(
            TAG,
            "unlock: $isWorking macAddress: $macAddress"
        )
        VocLogger.report(
            "connect",
            "unlock",
            "macAddress: $macAddress advertisString: $advertisString"
        )
        // Start of the total unlock time; it is only stored here.
        unlockTotalTime = System.currentTimeMillis()
        findDevices(macAddress)
    }

    /**
     * Needs no activation key, because the GENERATE_KEY step creates one. The key field keeps any
     * earlier value until `generateKey` replaces it.
     */
    fun activate(context: Context, vocJsbParam: JSBParams, callback: ActivateCallback) {
        this.context = context
        this.activateCallback = callback
        Log.d(TAG, "activate: isWorking: $isWorking")
        VocLogger.report("job", "isWorking: $isWorking")
        if (isWorking) {
            this.activateCallback?.onActivateFailed(
                "ACTIVATE_FAILED", VOCError.JOB_IS_RUNNING.message
            )
            return
        }

        workflow.clear()
        workflow.addAll(VocStatistics.ACTIVATE_WORK_FLOW)
        unlockCallback = null
        resetCallback = null
        batteryCallback = null
        macAddress = vocJsbParam.macAddress
        advertisString = vocJsbParam.advertisString
        if (macAddress.isNullOrBlank()) {
            isWorking = false
            onErrorRecord(
                VOCError.EMPTY_MAC_ADDRESS
            )
            onErrorReturn()
            return
        }
        activateTotalTime = System.currentTimeMillis()
        VocLogger.report(
            "connect",
            "activate",
            "macAddress: $macAddress advertisString: $advertisString"
        )
        findDevices(macAddress)
    }

    /**
     * Unlike `unlock`, this does not update `advertisString`, so the log line and `serialNumber`
     * show the value from an earlier job.
     */
    fun reset(context: Context, vocJsbParam: JSBParams, callback: ResetCallback?) {
        this.context = context
        this.resetCallback = callback
        Log.d(TAG, "reset: isWorking: $isWorking")
        VocLogger.report("job", "isWorking: $isWorking")
        if (isWorking) {
            this.resetCallback?.onResetFailed(
                "RESET_FAILED", VOCError.JOB_IS_RUNNING.message
            )
            return
        }

        workflow.clear()
        workflow.addAll(VocStatistics.RESET_WORK_FLOW)
        unlockCallback = null
        activateCallback = null
        batteryCallback = null
        macAddress = vocJsbParam.macAddress
        activationKey = vocJsbParam.activationKey
        if (macAddress.isNullOrBlank()) {
            isWorking = false
            onErrorRecord(
                VOCError.EMPTY_MAC_ADDRESS
            )
            onErrorReturn()
            return
        }

        if (activationKey.isNullOrBlank()) {
            isWorking = false
            onErrorRecord(
                VOCError.EMPTY_ACTIVATION_KEY
            )
            onErrorReturn()
            return
        }
        VocLogger.report(
            "connect",
            "reset",
            "macAddress: $macAddress advertisString: $advertisString"
        )
        findDevices(macAddress)
    }

    /**
     * Follows the same checks as `reset`, but loads `BATTERY_WORK_FLOW`.
     */
    fun battery(context: Context, vocJsbParam: JSBParams, callback: BatteryCallback?) {
        this.context = context
        this.batteryCallback = callback
        VocLogger.report("job", "isWorking: $isWorking")
        if (isWorking) {
            this.batteryCallback?.onBatteryFailed(
                "BATTERY_FAILED", VOCError.JOB_IS_RUNNING.message
            )
            return
        }
        workflow.clear()
        workflow.addAll(VocStatistics.BATTERY_WORK_FLOW)
        unlockCallback = null
        activateCallback = null
        resetCallback = null
        macAddress = vocJsbParam.macAddress
        activationKey = vocJsbParam.activationKey
        if (macAddress.isNullOrBlank()) {
            isWorking = false
            onErrorRecord(
                VOCError.EMPTY_MAC_ADDRESS
            )
            onErrorReturn()
            return
        }

        if (activationKey.isNullOrBlank()) {
            isWorking = false
            onErrorRecord(
                VOCError.EMPTY_ACTIVATION_KEY
            )
            onErrorReturn()
            return
        }
        VocLogger.report(
            "connect",
            "battery",
            "macAddress: $macAddress advertisString: $advertisString"
        )
        findDevices(macAddress)
    }

    @SuppressLint("MissingPermission")
    fun findDevices(macAddress: String?) {
        Log.d(TAG, "findDevices: start")
        scanTime = System.currentTimeMillis()
        // The scanner is cached once obtained. It stays null while the adapter is missing.
        if (mLeScanner == null) {
            mLeScanner = btAdapter?.bluetoothLeScanner
        }

        if (btAdapter == null) {
            isWorking = false
            onErrorRecord(
                VOCError.DEVICE_NOT_SUPPORT
            )
            onErrorReturn()
            return
        }

        if (!btAdapter.isEnabled) {
            isWorking = false
            onErrorRecord(
                VOCError.BLUETOOTH_DISABLED
            )
            onErrorReturn()
            return
        }

        // Created once per instance and reused for every later scan.
        if (mLeScanCallback == null) {
            mLeScanCallback = object : ScanCallback() {
                override fun onScanResult(callbackType: Int, result: ScanResult) {
                    super.onScanResult(callbackType, result)
                    try {
                        // Results without a scan record, or with empty record bytes, are skipped
                        // without ending the scan.
                        val scanRecord = result.scanRecord ?: return
                        Log.d(
                            TAG,
                            "onScanResult: deviceName: ${result.device.name} deviceId: ${result.device.address}"
                        )
                        val deviceId: String = result.device.address
                        val deviceName: String? = scanRecord.deviceName
                        val advertisDic = scanRecord.bytes
                        if (advertisDic == null || advertisDic.isEmpty()) {
                            return
                        }
                        if (deviceName != null && deviceName == "~vTmallLock") {
                            val value = BluetoothHelper.byteArrayToHex(advertisDic)
                            if (value != null) {
                                val advertis = value.uppercase(Locale.ROOT)
                                // The lock's MAC follows the manufacturer data marker "FF" and a 2-char field
                                val searchIndex = advertis.indexOf("FF")
                                // Worked example: if the first "FF" in the hex is at index 6, the
                                // MAC runs from index 10 to 22, i.e. 12 hex characters or 6 bytes.
                                // `indexOf` finds the first "FF" anywhere in the record.
                                val macAddressStringStart = searchIndex + 2 + 2
                                val macAddressStringEnd = macAddressStringStart + 12
                                val deviceMac = BluetoothHelper.formatMacAddress(
                                    advertis.substring(
                                        macAddressStringStart,
                                        macAddressStringEnd
                                    )
                                )
                                // The match only works if `formatMacAddress` produces the same
                                // notation as the caller's address in upper case.
                                if (deviceMac == macAddress?.uppercase()) {
                                    // The connection uses the scanned device's own address, not
                                    // the MAC parsed from the advertisement.
                                    onDeviceFound(deviceId)
                                }
                            }
                        }
                    } catch (e: Exception) {
                        // Any exception while reading a result, such as a substring past the end,
                        // ends the whole job with an UNKNOWN error.
                        Log.d(TAG, "onScanResult: ${e.message}")
                        stopScan()
                        timeOutHandler.removeCallbacks(scanTimeoutRunnable)
                        onErrorRecord(
                            VOCError.UNKNOWN
                        )
                        onErrorReturn()
                        isWorking = false
                    }
                }
            }
        }

        // Stops any earlier scan using the same callback first, so Android does not reject the new
        // start as already started.
        mLeScanner?.stopScan(mLeScanCallback)
        val settingsBuilder = ScanSettings.Builder()
            .setScanMode(ScanSettings.SCAN_MODE_LOW_LATENCY)
            .setCallbackType(ScanSettings.CALLBACK_TYPE_ALL_MATCHES)
            .setMatchMode(ScanSettings.MATCH_MODE_AGGRESSIVE)
            .build()
        val filters = mutableListOf<ScanFilter>()
        // The same device name is checked again in `onScanResult`.
        val scanFilter = ScanFilter.Builder().setDeviceName("~vTmallLock").build()
        filters.add(scanFilter)
        isWorking = true
        mLeScanner?.startScan(filters, settingsBuilder, mLeScanCallback)
        // `onDeviceFound` or the scan exception path cancels this timeout; otherwise
        // `onScanTimeout` ends the job.
        timeOutHandler.postDelayed(scanTimeoutRunnable, VocStatistics.SCAN_TIMEOUT)
    }

    @SuppressLint("MissingPermission")
    fun stopScan() {
        mLeScanner?.stopScan(mLeScanCallback)
    }

    @SuppressLint("MissingPermission")
    fun enableCharacteristicNotifications(characteristic: BluetoothGattCharacteristic?): Boolean {
        val bluetoothGatt = bluetoothGatt ?: return false
        if (characteristic == null) {
            return false
        }

        val registered = bluetoothGatt.setCharacteristicNotification(characteristic, true)
        if (!registered) {
            return false
        }

        // Client Characteristic Configuration descriptor
        val clientConfig = characteristic.getDescriptor(UUID.fromString("00002902-0000-1000-8000-00805f9b34fb"))
            ?: return false

        // Notify is preferred when the characteristic supports both notify and indicate. A
        // characteristic with neither gives false.
        val value = when {
            characteristic.properties and BluetoothGattCharacteristic.PROPERTY_NOTIFY != 0 -> BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE
            characteristic.properties and BluetoothGattCharacteristic.PROPERTY_INDICATE != 0 -> BluetoothGattDescriptor.ENABLE_INDICATION_VALUE
            else -> return false
        }
        clientConfig.value = value
        return bluetoothGatt.writeDescriptor(clientConfig) == true
    }

    @SuppressLint("MissingPermission")
    fun onDeviceFound(macAddress: String?) {
        Log.d(TAG, "onDeviceFound: macAddress: $macAddress")
        VocLogger.report("connect", "onDeviceFound", "macAddress: $macAddress")
        VocLogger.reportTime(
            "蓝牙扫描时长",
            "$macAddress",
            "${System.currentTimeMillis() - scanTime}"
        )
        timeOutHandler.removeCallbacks(scanTimeoutRunnable)
        if (macAddress.isNullOrBlank()) {
            onErrorRecord(
                VOCError.EMPTY_MAC_ADDRESS
            )
            onErrorReturn()
            return
        }
        mLeScanner?.stopScan(mLeScanCallback)
        connect(macAddress)
    }

    @SuppressLint("MissingPermission")
    fun connect(macAddress: String) {
        if (btAdapter == null) {
            isWorking = false
            onErrorRecord(
                VOCError.DEVICE_NOT_SUPPORT
            )
            onErrorReturn()
            return
        }

        if (!btAdapter.isEnabled) {
            isWorking = false
            onErrorRecord(
                VOCError.BLUETOOTH_DISABLED
            )
            onErrorReturn()
            return
        }

        val device = btAdapter?.getRemoteDevice(macAddress)
        if (device == null || context == null) {
            isWorking = false
            onErrorRecord(
                VOCError.DEVICE_NOT_FOUND
            )
            onErrorReturn()
            return
        }
        connectTime = System.currentTimeMillis()
        // Nothing is sent on a new link yet, so a drop now is not read as the last job's finish
        currentCommand = null
        VocLogger.report("connect", "start connect")
        // Passing false for autoConnect makes a direct connection attempt.
        // `connectTimeoutRunnable` ends it if no connected state arrives in time.
        bluetoothGatt = device.connectGatt(context, false, gattCallback)
        timeOutHandler.postDelayed(connectTimeoutRunnable, VocStatistics.CONNECT_TIMEOUT)
        Log.d(TAG, "connect: Trying to create a new connection.")
    }

    @SuppressLint("MissingPermission")
    fun disconnect() {
        Log.d(TAG, "disconnect: ")
        if (btAdapter == null) {
            isWorking = false
            onErrorRecord(
                VOCError.DEVICE_NOT_SUPPORT
            )
            return
        }
        if (!btAdapter.isEnabled) {
            isWorking = false
            onErrorRecord(
                VOCError.BLUETOOTH_DISABLED
            )
            return
        }

        try {
            bluetoothGatt?.disconnect()
        } catch (e: Exception) {
            onErrorRecord(
                VOCError.UNKNOWN, e.message
            )
        }
    }

    /**
     * Reads the buffered reply for `currentCommand`. On success it pops the `workflow` head; on
     * failure it replaces the queue with DISCONNECT. Either way it then writes whatever command is
     * now at the head. Commands not listed leave `workflow` unchanged, so the same head is written
     * again.
     */
    fun onMessageReceiveEnd() {
        VocLogger.report("response", "onReceiveMessageEnd", "$currentCommand")
        when (currentCommand) {
            VocCommandType.REQUEST_RANDOM_NUMBER -> {
                // The raw reply hex is stored as the random number without any check.
                randomNumber = BluetoothHelper.byteArrayToHex(messageBuffer.toByteArray())
                workflow.removeFirst()
            }

            VocCommandType.ENCRYPTED_LINK_ESTABLISH -> {
                establishAck = messageBuffer.toByteArray()
                // `isLinkEstablished` reads `workflow` before the head is removed, and this
                // decides which key it uses.
                if (isLinkEstablished()) {
                    workflow.removeFirst()
                } else {
                    onErrorRecord(
                        VOCError.ESTABLISH_ENCRYPT_LINK_FAILED
                    )
                    addDisconnectCommand()
                    Log.d(TAG, "onReceiveMessageEnd: link establish failed")
                }
            }

            VocCommandType.GENERATE_KEY -> {
                val ack = BluetoothHelper.byteArrayToHex(messageBuffer.toByteArray())
                val randomNumber = randomNumber
                if (ack.isNullOrBlank() || randomNumber.isNullOrBlank()) {
                    onErrorRecord(
                        VOCError.ACTIVATE_FAILED
                    )
                    addDisconnectCommand()
                } else {
                    // Parsed with the default key, since the lock has not yet received the newly
                    // generated one. `first` of the result is the success flag.
                    val result = BluetoothHelper.parse(ack, randomNumber, "YOUR_DEFAULT_LOCK_KEY_HEX")
                    Log.d(TAG, "onMessageReceiveEnd: $result")
                    if (result.first) {
                        workflow.removeFirst()
                    } else {
                        onErrorRecord(
                            VOCError.ACTIVATE_FAILED
                        )
                        addDisconnectCommand()
                    }
                }
            }

            VocCommandType.ACTIVATE -> {
                val ack = BluetoothHelper.byteArrayToHex(messageBuffer.toByteArray())
                if (ack.isNullOrBlank()) {
                    onErrorRecord(
                        VOCError.ACTIVATE_FAILED
                    )
                    addDisconnectCommand()
                } else {
                    // The ACTIVATE reply is checked with the activation key just sent by
                    // GENERATE_KEY.
                    val result = BluetoothHelper.parse(ack, randomNumber, activationKey)
                    if (result.first) {
                        workflow.removeFirst()
                    } else {
                        onErrorRecord(
                            VOCError.ACTIVATE_FAILED
                        )
                        addDisconnectCommand()
                    }
                }
            }

            VocCommandType.RESET -> {
                // The reset reply is stored and logged but not checked before the workflow moves
                // on.
                resetAck = BluetoothHelper.byteArrayToHex(messageBuffer.toByteArray())
                workflow.removeFirst()
                Log.d(TAG, "onMessageReceiveEnd: $resetAck")
            }

            VocCommandType.BATTERY_LEVEL -> {
                val ack = BluetoothHelper.byteArrayToHex(messageBuffer.toByteArray())
                if (ack.isNullOrBlank()) {
                    onErrorRecord(
                        VOCError.REQUEST_BATTERY_FAILED
                    )
                    addDisconnectCommand()
                } else {
                    val result = BluetoothHelper.parse(ack, randomNumber, activationKey)
                    // `second` of the parse result is the decrypted payload in hex, and the
                    // battery level is read from it.
                    if (result.second.isNullOrBlank()) {
                        onErrorRecord(
                            VOCError.REQUEST_BATTERY_FAILED
                        )
                        addDisconnectCommand()
                    } else {
                        val hex = result.second
                        if (hex != null) {
                            battery = extractBattery(hex)
                        } else {
                            onErrorRecord(
                                VOCError.REQUEST_BATTERY_FAILED
                            )
                            addDisconnectCommand()
                        }
                        workflow.removeFirst()
                        Log.d(TAG, "onMessageReceiveEnd: $battery")
                    }
                }
            }

            VocCommandType.UNLOCK -> {
                val ack = BluetoothHelper.byteArrayToHex(messageBuffer.toByteArray())
                if (ack.isNullOrBlank()) {
                    onErrorRecord(
                        VOCError.UNLOCK_FAILED
                    )
                    addDisconnectCommand()
                } else {
                    val result = BluetoothHelper.parse(ack, randomNumber, activationKey)
                    Log.d(TAG, "onMessageReceiveEnd: result: $result")
                    // A reply starting with this fixed prefix counts as success even when parsing
                    // fails.
                    if (ack.uppercase().startsWith("55AAFF0B0001000A") || result.first) {
                        workflow.removeFirst()
                    } else {
                        onErrorRecord(
                            VOCError.UNLOCK_FAILED
                        )
                        addDisconnectCommand()
                    }
                }
            }

            else -> {}
        }
        // Cleared before the next command, so chunks from two replies never mix.
        messageBuffer.reset()
        writeNextCommand()
    }

    /**
     * Called when the lock stays silent. It records COMMUNICATION_TIMEOUT and sets
     * `currentCommand` to DISCONNECT before asking for the disconnect, so the later disconnected
     * state sees that value.
     */
    fun onCommunicationDisconnect() {
        Log.d(TAG, "onCommunicationDisconnect: ")
        VocLogger.report("connect", VOCError.COMMUNICATION_TIMEOUT.message)
        currentCommand = VocCommandType.DISCONNECT
        onErrorRecord(
            VOCError.COMMUNICATION_TIMEOUT
        )
        disconnect()
    }

    /**
     * Stops the scan, clears `isWorking` and reports SCAN_TIMEOUT to the caller.
     */
    fun onScanTimeout() {
        Log.d(TAG, "onScanTimeout: ")
        stopScan()
        isWorking = false
        VocLogger.report("error", VOCError.SCAN_TIMEOUT.message)
        onErrorRecord(
            VOCError.SCAN_TIMEOUT
        )
        onErrorReturn()
    }

    fun onConnectTimeout() {
        // Runs in a coroutine because `release` suspends. The workflow is fully cleared before the
        // caller gets CONNECT_TIMEOUT.
        context?.launch {
            VocLogger.report("error", VOCError.CONNECT_TIMEOUT.message)
            release(true)
            onErrorRecord(
                VOCError.CONNECT_TIMEOUT
            )
            onErrorReturn()
        }
    }

    /**
     * Checks the link-establish reply against the stored random number. Empty values, a missing
     * key or a parse exception all return false.
     */
    fun isLinkEstablished(): Boolean {
        val ackStr = BluetoothHelper.byteArrayToHex(establishAck)
        Log.d(TAG, "isLinkEstablished: ackStr: $ackStr")
        if (ackStr.isNullOrBlank() || randomNumber.isNullOrBlank()) {
            return false
        }

        // Before a key has been generated the link uses the default key
        val key = if (workflow.contains(VocCommandType.GENERATE_KEY)) {
            "YOUR_DEFAULT_LOCK_KEY_HEX"
        } else {
            activationKey
        } ?: return false

        // `parse` may throw on malformed input, so the call is wrapped, and any exception counts
        // as a failed link.
        return try {
            val result = BluetoothHelper.parse(ackStr, randomNumber, key)
            Log.d(TAG, "isLinkEstablished: result: $result")
            VocLogger.report("link", "isLinkEstablished", "$result")
            result.first
        } catch (e: Exception) {
            VocLogger.report("link", "isLinkEstablished", "exception: ${e.message}")
            Log.d(TAG, "isLinkEstablished: ${e.message}")
            false
        }
    }

    fun writeNextCommand() {
        // `workflow` must not be empty here, because `ArrayDeque.first()` throws on an empty
        // deque.
        currentCommand = workflow.first()
        Log.d(TAG, "writeNextCommand: currentCommand: $currentCommand")
        VocLogger.report("request", "writeNextCommand", "$currentCommand")
        when (currentCommand) {
            VocCommandType.REQUEST_RANDOM_NUMBER -> requestRandomNum()
            VocCommandType.ENCRYPTED_LINK_ESTABLISH -> establishEncryptedLink()
            VocCommandType.GENERATE_KEY -> generateKey()
            VocCommandType.ACTIVATE -> activate()
            VocCommandType.RESET -> reset()
            VocCommandType.BATTERY_LEVEL -> requestBattery()
            VocCommandType.UNLOCK -> unlock()
            // Finish commands and the disconnect command all end the link. Their entry stays at
            // the head of `workflow`.
            VocCommandType.UNLOCK_FINISH, VocCommandType.DISCONNECT, VocCommandType.ACTIVATE_FINISH, VocCommandType.RESET_FINISH, VocCommandType.BATTERY_FINISH, VocCommandType.DISCONNECT_FOR_RECONNECT -> disconnect()
            VocCommandType.RECONNECT -> reconnect()
            else -> {
                // Any other command ends the job flag and records an error, but the link is left
                // open.
                isWorking = false
                onErrorRecord(
                    VOCError.UNSUPPORTED_COMMAND
                )
            }
        }
    }

    /**
     * Both handshake commands send a fixed hex string from the command type, with no encryption
     * inputs.
     */
    fun requestRandomNum() {
        context?.launch {
            writeValue(VocCommandType.REQUEST_RANDOM_NUMBER.commandHex)
        }
    }

    fun establishEncryptedLink() {
        context?.launch {
            writeValue(VocCommandType.ENCRYPTED_LINK_ESTABLISH.commandHex)
        }
    }

    /**
     * The builders for RESET, ACTIVATE and BATTERY_LEVEL share one pattern: `build(sign, empty
     * payload, randomNumber, activationKey)`. A null key skips the write entirely.
     */
    fun reset() {
        context?.launch {
            val activationKey = activationKey ?: return@launch
            val value = BluetoothHelper.build(
                VocCommandType.RESET.sign,
                "",
                randomNumber,
                activationKey
            )
            writeValue(value)
        }
    }

    fun activate() {
        context?.launch {
            val activationKey = activationKey ?: return@launch
            val value = BluetoothHelper.build(
                VocCommandType.ACTIVATE.sign,
                "",
                randomNumber,
                activationKey
            )
            writeValue(value)
        }
    }

    fun requestBattery() {
        context?.launch {
            val activationKey = activationKey ?: return@launch
            val value = BluetoothHelper.build(
                VocCommandType.BATTERY_LEVEL.sign,
                "",
                randomNumber,
                activationKey
            )
            writeValue(value)
        }
    }

    fun unlock() {
        context?.launch {
            // A missing random number sends nothing, so no communication timeout is posted for
            // this step either.
            val randomNumber = randomNumber ?: return@launch
            if (activationKey.isNullOrBlank()) {
                isWorking = false
                onErrorRecord(VOCError.EMPTY_ACTIVATION_KEY)
                disconnect()
                return@launch
            }
            val activationKey = activationKey ?: return@launch
            val value = BluetoothHelper.build(
                VocCommandType.UNLOCK.sign,
                "",
                randomNumber,
                activationKey
            )
            writeValue(value)
        }
    }

    /**
     * Pops RECONNECT first, so that `writeNextCommand` sees the following command once the new
     * link is ready, then scans again for the same MAC.
     */
    fun reconnect() {
        context?.launch {
            Log.d(TAG, "reconnect: ")
            workflow.removeFirst()
            findDevices(macAddress)
        }
    }

    fun generateKey() {
        context?.launch {
            // Each run creates a new key and replaces `activationKey`. The new key is logged with
            // the MAC and serial number before it is sent.
            activationKey = AESUtils.buildSecretKey()
            if (activationKey.isNullOrBlank()) {
                isWorking = false
                onErrorRecord(VOCError.EMPTY_ACTIVATION_KEY)
                disconnect()
                return@launch
            }
            Log.d(TAG, "generateKey: ")
            VocLogger.reportKey("$activationKey", "$macAddress".uppercase(), serialNumber)
            // The new key travels as the payload of a message built with the default key, matching
            // how `onMessageReceiveEnd` parses the reply.
            val key = "YOUR_DEFAULT_LOCK_KEY_HEX"
            val value =
                BluetoothHelper.build(
                    VocCommandType.GENERATE_KEY.sign,
                    activationKey ?: "",
                    randomNumber,
                    key
                )
            writeValue(value)
        }
    }

    /**
     * Converts the hex to bytes, where a null result sends nothing, splits the bytes into packets,
     * and starts sending. Example, assuming a `PACKET_SIZE` of 20: a 45-byte command becomes
     * packets of 20, 20 and 5 bytes.
     */
    suspend fun writeValue(commandStr: String?) {
        if (isWriting) {
            return
        }
        val data = BluetoothHelper.hexStringToByteArray(commandStr) ?: return
        // Split the command into packets of at most 20 bytes
        var lastIndex = 0
        while (lastIndex < data.size) {
            val endIndex = minOf(data.size, lastIndex + VocLockHelperV2.PACKET_SIZE)
            val currentData = data.copyOfRange(lastIndex, endIndex)
            writeQueue.offer(currentData)
            lastIndex = endIndex
        }
        isWriting = true
        sendNextPacket()
    }

    @SuppressLint("MissingPermission")
    suspend fun sendNextPacket() {
        if (writeQueue.isEmpty()) {
            isWriting = false
            return
        }
        val data = writeQueue.peek() ?: run {
            isWriting = false
            return
        }
        VocLogger.report("request", "sendNextPacket", "${BluetoothHelper.byteArrayToHex(data)}")
        // A 50 ms pause before every packet spaces out consecutive writes.
        delay(50)
        // The communication timeout is re-posted for each packet and is cancelled only when a
        // notification arrives.
        timeOutHandler.postDelayed(communicationTimeoutRunnable, VocStatistics.COMMUNICATION_TIMEOUT)
        writeCharacteristic?.value = data
        val result = bluetoothGatt?.writeCharacteristic(writeCharacteristic) ?: false
        if (result) {
            writeQueue.poll()
        }
    }

    /**
     * Sets `vocErrorMsg` and `jsbErrorCode` but notifies no one; callers invoke `onErrorReturn`
     * separately when the caller must be told. Only UNKNOWN uses the passed message, which may be
     * null.
     */
    fun onErrorRecord(
        error: VOCError, message: String? = null
    ) {
        val errorMessage = if (error == VOCError.UNKNOWN) {
            message
        } else {
            error.message
        }
        VocLogger.report("error", "$errorMessage")
        vocErrorMsg = errorMessage
        // Maps scan and adapter errors, connect timeout, and connect-stage failures to three
        // codes. Every other error maps to null, and `onErrorReturn` then falls back to the job's
        // own failure name.
        jsbErrorCode = when (error) {
            VOCError.SCAN_TIMEOUT, VOCError.BLUETOOTH_DISABLED, VOCError.DEVICE_NOT_FOUND, VOCError.DEVICE_NOT_SUPPORT -> {
                VocJSBErrorCode.DEVICE_NOT_FOUND
            }

            VOCError.CONNECT_TIMEOUT -> {
                VocJSBErrorCode.CONNECT_TIMEOUT
            }

            VOCError.CONNECT_FAILED, VOCError.SERVICE_NOT_FOUND, VOCError.CHARACTERISTIC_NOT_FOUND, VOCError.ENABLE_NOTIFICATION_FAILED -> {
                VocJSBErrorCode.CONNECT_FAILED
            }

            else -> {
                null
            }
        }
    }

    /**
     * Calls every callback that is non-null. The entry methods clear the other jobs' callbacks, so
     * normally only one fires. Example: a CONNECT_TIMEOUT during unlock gives
     * `onUnlockFailed("CONNECT_TIMEOUT", msg)`, while UNLOCK_FAILED has no code and gives
     * "UNLOCK_FAILED".
     */
    fun onErrorReturn() {
        unlockCallback?.onUnlockFailed(
            jsbErrorCode?.name ?: "UNLOCK_FAILED", vocErrorMsg
        )
        activateCallback?.onActivateFailed(
            jsbErrorCode?.name ?: "ACTIVATE_FAILED", vocErrorMsg
        )
        resetCallback?.onResetFailed(
            jsbErrorCode?.name ?: "RESET_FAILED", vocErrorMsg
        )
        batteryCallback?.onBatteryFailed(
            jsbErrorCode?.name ?: "BATTERY_FAILED", vocErrorMsg
        )
    }

    /**
     * Needs at least 16 hex characters. The value at characters 10–11 is used unless characters
     * 8–9 are "FF"; otherwise characters 14–15 are used unless characters 12–13 are "FF". Example:
     * "AABBCCDD005AFF10" gives 0x5A = 90. Any exception gives null.
     */
    fun extractBattery(message: String): Int? = try {
        if (message.length < 16) {
            null
        } else {
            val batterybValid = message.substring(8, 10) != "FF"
            val batterysValid = message.substring(12, 14) != "FF"
            if (batterybValid) {
                message.substring(10, 12).toInt(16)
            } else if (batterysValid) {
                message.substring(14, 16).toInt(16)
            } else {
                null
            }
        }
    } catch (e: Exception) {
        null
    }

    /**
     * Drops every remaining step, so the next `writeNextCommand` disconnects.
     */
    fun addDisconnectCommand() {
        workflow.clear()
        workflow.add(VocCommandType.DISCONNECT)
    }

    @SuppressLint("MissingPermission")
    suspend fun release(cleanWorkflow: Boolean = false) {
        Log.d(TAG, "release: before ${workflow.size}")
        bluetoothGatt?.close()
        bluetoothGatt = null
        // A workflow holding DISCONNECT_FOR_RECONNECT is kept, so the job can continue after
        // reconnecting, unless `cleanWorkflow` forces it to be cleared below.
        if (!workflow.contains(VocCommandType.DISCONNECT_FOR_RECONNECT)) {
            workflow.clear()
        }
        if (cleanWorkflow) {
            workflow.clear()
        }
        Log.d(TAG, "release: after ${workflow.size}")
        timeOutHandler.removeCallbacksAndMessages(null)
        writeQueue.clear()
        isWriting = false
        delay(VocStatistics.RESET_INTERVAL)
        isWorking = false
    }
}
