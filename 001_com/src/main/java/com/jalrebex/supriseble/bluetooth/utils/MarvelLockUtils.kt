/*
 * Wraps the FastBle BleManager singleton to scan for, connect to and send commands to a Bluetooth
 * lock, passing every library callback to the matching JalreBexCallBack listener. Each scan method
 * first installs a scan rule on the shared manager, so the latest call decides the MAC filter and
 * the ten-second timeout for the next scan. Command methods turn a command code and a list of
 * BleAtrrValue entries into a hex string through ProtocalUtils, convert it to bytes and write it
 * to the service and write characteristic named in Constants. openLock writes a ready-made hex
 * string instead. Incoming notifications are delivered through notifyData, and getDevice reads
 * status fields out of advertising bytes without any connection.
 */
package com.jalrebex.supriseble.bluetooth.utils

import android.bluetooth.BluetoothGatt
import com.clj.fastble.BleManager
import com.clj.fastble.callback.BleGattCallback
import com.clj.fastble.callback.BleNotifyCallback
import com.clj.fastble.callback.BleScanAndConnectCallback
import com.clj.fastble.callback.BleScanCallback
import com.clj.fastble.callback.BleWriteCallback
import com.clj.fastble.data.BleDevice
import com.clj.fastble.data.BleScanState
import com.clj.fastble.exception.BleException
import com.clj.fastble.scan.BleScanRuleConfig
import com.jalrebex.supriseble.bluetooth.data.BleAtrrValue
import com.jalrebex.supriseble.bluetooth.data.DeviceData
import com.jalrebex.supriseble.bluetooth.interfaces.JalreBexCallBack
import java.math.BigInteger
import java.util.ArrayList

/**
 * The instance keeps only two public flags; device, connection and scan state live in the
 * BleManager singleton, so separate instances of this class act on the same Bluetooth state.
 */
class MarvelLockUtils {

    /**
     * Starts true and is cleared only by checkBle; nothing here sets it back to true.
     */
    @JvmField
    var ifSupportBle = true//ble是否可用

    @JvmField
    var ble_do_type = 1//操作的蓝牙步骤

    /**
     * Returns false and records that in ifSupportBle when the phone reports no BLE support; a
     * supported phone leaves the flag as it is.
     */
    fun checkBle(): Boolean {
        if (!BleManager.getInstance().isSupportBle) {
            ifSupportBle = false
            return false
        }
        return true
    }

    fun isEnable(): Boolean {
        return BleManager.getInstance().isBlueEnable
    }

    fun enableBlue() {
        // Asks the adapter to turn on only when it is off, so a second call while Bluetooth is on
        // does nothing.
        if (!BleManager.getInstance().isBlueEnable) {
            BleManager.getInstance().enableBluetooth()
        }
    }

    /**
     * Turns off the phone's Bluetooth adapter as a whole, not only this lock's link, so every open
     * connection is lost with it.
     */
    fun closeBle() {
        BleManager.getInstance().disableBluetooth()
    }

    fun disConnectBle(ble: BleDevice) {
        BleManager.getInstance().disconnect(ble)
    }

    fun cancelScanBle() {
        // Cancels only while a scan is running, so calling this when idle has no effect.
        if (BleManager.getInstance().scanSate == BleScanState.STATE_SCANNING) {
            BleManager.getInstance().cancelScan()
        }
    }

    /**
     * Two overloads: this one checks by MAC string, the next by a BleDevice that an earlier scan
     * or connect returned.
     */
    fun isConnected(mac: String): Boolean {
        return BleManager.getInstance().isConnected(mac)
    }

    fun isConnected(ble: BleDevice): Boolean {
        return BleManager.getInstance().isConnected(ble)
    }

    /**
     * Scans for every nearby device: the rule has no MAC filter, auto-connect is off and the 10000
     * ms timeout ends the scan after ten seconds, when onScanFinished receives the collected list.
     */
    fun scanAllBle(mvScanBlesCallBack: JalreBexCallBack.ScanBleCallBack) {
        val scanRuleConfig = BleScanRuleConfig.Builder()
            .setAutoConnect(false)
            .setScanTimeOut(10000L)
            .build()
        // The rule is stored by the shared manager, so it has to be installed before scan, and it
        // replaces whatever rule an earlier scan call set.
        BleManager.getInstance().initScanRule(scanRuleConfig)
        BleManager.getInstance().scan(object : BleScanCallback() {
            override fun onScanFinished(scanResultList: MutableList<BleDevice>?) {
                mvScanBlesCallBack.onScanFinished(scanResultList)
            }

            override fun onScanStarted(success: Boolean) {
                mvScanBlesCallBack.onScanStarted(success)
            }

            override fun onScanning(bleDevice: BleDevice?) {
                mvScanBlesCallBack.onScanning(bleDevice)
            }

        })
    }


    /**
     * Scans only for the given MAC and connects to it once it is found, inside the same ten-second
     * window; listeners get scan events first, then the connect events.
     */
    fun startScanAndConnect(
        mac: String,
        mvScanBleCallBack: JalreBexCallBack.ScanAndConnectBleCallBack
    ) {
        val scanRuleConfig = BleScanRuleConfig.Builder()
            .setAutoConnect(false)
            .setDeviceMac(mac)
            .setScanTimeOut(10000L)
            .build()
        BleManager.getInstance().initScanRule(scanRuleConfig)
        BleManager.getInstance().scanAndConnect(object : BleScanAndConnectCallback() {
            override fun onScanStarted(success: Boolean) {
                mvScanBleCallBack.onScanStarted(success)
            }

            override fun onScanning(bleDevice: BleDevice?) {
                mvScanBleCallBack.onScanning(bleDevice)
            }

            override fun onStartConnect() {
                mvScanBleCallBack.onStartConnect()
            }

            override fun onScanFinished(scanResult: BleDevice?) {
                // A null result means the device was not found: it ends the attempt as a failed
                // connect, which callers answer.
                if (scanResult != null)
                    mvScanBleCallBack.onScanFinished(scanResult)
                else mvScanBleCallBack.onConnectFail(null, null)
            }

            override fun onDisConnected(
                isActiveDisConnected: Boolean,
                device: BleDevice?,
                gatt: BluetoothGatt?,
                status: Int
            ) {
                mvScanBleCallBack.onDisConnected(isActiveDisConnected, device, gatt, status)
            }

            override fun onConnectSuccess(
                bleDevice: BleDevice?,
                gatt: BluetoothGatt?,
                status: Int
            ) {
                mvScanBleCallBack.onConnectSuccess(bleDevice, gatt, status)
            }

            override fun onConnectFail(bleDevice: BleDevice?, exception: BleException?) {
                mvScanBleCallBack.onConnectFail(bleDevice, exception)
            }

        })
    }

    /**
     * Same MAC filter and timeout as startScanAndConnect, but it stops after scanning; connecting
     * to the device found is left to the caller, for example through connectBle.
     */
    fun startScanBle(mac: String, mvScanBleCallBack: JalreBexCallBack.ScanBleCallBack) {
        val scanRuleConfig = BleScanRuleConfig.Builder()
            .setAutoConnect(false)
            .setDeviceMac(mac)
            .setScanTimeOut(10000L)
            .build()
        BleManager.getInstance().initScanRule(scanRuleConfig)
        BleManager.getInstance().scan(object : BleScanCallback() {
            override fun onScanFinished(scanResultList: MutableList<BleDevice>?) {
                mvScanBleCallBack.onScanFinished(scanResultList)
            }

            override fun onScanStarted(success: Boolean) {
                mvScanBleCallBack.onScanStarted(success)
            }

            override fun onScanning(bleDevice: BleDevice?) {
                mvScanBleCallBack.onScanning(bleDevice)
            }

        })
    }

    /**
     * Connects straight to a MAC without scanning and without touching the scan rule; each event
     * is passed on one to one.
     */
    fun connectBle(macString: String, connectBleCallBack: JalreBexCallBack.ConnectCallBack) {
        BleManager.getInstance().connect(macString, object : BleGattCallback() {
            override fun onStartConnect() {
                connectBleCallBack.onStartConnect()
            }

            override fun onDisConnected(
                isActiveDisConnected: Boolean,
                device: BleDevice?,
                gatt: BluetoothGatt?,
                status: Int
            ) {
                connectBleCallBack.onDisConnected(isActiveDisConnected, device, gatt, status)
            }

            override fun onConnectSuccess(
                bleDevice: BleDevice?,
                gatt: BluetoothGatt?,
                status: Int
            ) {
                connectBleCallBack.onConnectSuccess(bleDevice, gatt, status)
            }

            override fun onConnectFail(bleDevice: BleDevice?, exception: BleException?) {
                connectBleCallBack.onConnectFail(bleDevice, exception)
            }
        })
    }

    /**
     * Sends dataStr unchanged, so it must already be a complete hex command; unlike the other
     * write methods, nothing here adds a command code or encodes attributes.
     */
    fun openLock(
        ble: BleDevice,
        dataStr: String,
        openBleCallBack: JalreBexCallBack.HandlerCallBack
    ) {
        // Any exception while converting the string or starting the write is reported as
        // onWriteFailure(null), so every listener must accept a null exception.
        try {
            val hexStringToByte = ByteToolUtils.hexStringToBytes(dataStr)

            // Every write in this class goes to the same service and write characteristic pair
            // taken from Constants.
            BleManager.getInstance().write(ble, Constants.UUID_SERVICE, Constants.UUID_WRITE, hexStringToByte,
                object : BleWriteCallback() {
                    override fun onWriteSuccess(
                        current: Int,
                        total: Int,
                        justWrite: ByteArray
                    ) {
                        // current and total come from the library's packet count for this write
                        // and are passed on unchanged, letting a listener tell when the last part
                        // has gone out.
                        openBleCallBack.onWriteSuccess(current, total, justWrite)
                    }

                    override fun onWriteFailure(exception: BleException?) {
                        openBleCallBack.onWriteFailure(exception)
                    }

                })
        } catch (e: Exception) {
            e.stackTrace
            openBleCallBack.onWriteFailure(null)
        }

    }

    /**
     * Encodes paramater under command code 0B and writes it; apart from the code, the steps match
     * updatePswd, resetTime and bleHandler.
     */
    fun reset(
        ble: BleDevice,
        paramater: ArrayList<BleAtrrValue>,
        resetBleCallBack: JalreBexCallBack.HandlerCallBack
    ) {
        try {
            var dataStr4Handler = ""
            // objectParse16array returns the message as indexed pieces; the loop joins them in
            // order into one hex string, so pieces "AB" and "01" become "AB01" before conversion
            // to bytes.
            val dataStr4 = ProtocalUtils.objectParse16array("0B", paramater)
            for (i in dataStr4.indices) {
                dataStr4Handler += dataStr4[i]
            }


            val hexStringToByte = ByteToolUtils.hexStringToBytes(dataStr4Handler)

            BleManager.getInstance().write(ble, Constants.UUID_SERVICE, Constants.UUID_WRITE, hexStringToByte,
                object : BleWriteCallback() {
                    override fun onWriteSuccess(
                        current: Int,
                        total: Int,
                        justWrite: ByteArray
                    ) {
                        resetBleCallBack.onWriteSuccess(current, total, justWrite)

                    }

                    override fun onWriteFailure(exception: BleException?) {
                        resetBleCallBack.onWriteFailure(exception)

                    }

                })
        } catch (e: Exception) {
            e.stackTrace
            // Encoding, conversion and write-start errors all end up here as a failure without an
            // exception object.
            resetBleCallBack.onWriteFailure(null)
        }

    }

    /**
     * Encodes atrrList under command code 0A, then joins, converts and writes it as reset does.
     */
    fun updatePswd(
        ble: BleDevice,
        atrrList: ArrayList<BleAtrrValue>,
        updataPswdCallBack: JalreBexCallBack.HandlerCallBack
    ) {
        try {
            var dataStr4Handler = ""
            val dataStr4 = ProtocalUtils.objectParse16array("0A", atrrList)
            for (i in dataStr4.indices) {
                dataStr4Handler += dataStr4[i]
            }


            val hexStringToByte = ByteToolUtils.hexStringToBytes(dataStr4Handler)

            BleManager.getInstance().write(ble, Constants.UUID_SERVICE, Constants.UUID_WRITE, hexStringToByte,
                object : BleWriteCallback() {
                    override fun onWriteSuccess(
                        current: Int,
                        total: Int,
                        justWrite: ByteArray
                    ) {
                        updataPswdCallBack.onWriteSuccess(current, total, justWrite)

                    }

                    override fun onWriteFailure(exception: BleException?) {
                        updataPswdCallBack.onWriteFailure(exception)

                    }

                })
        } catch (e: Exception) {
            e.stackTrace
            updataPswdCallBack.onWriteFailure(null)
        }

    }

    /**
     * Encodes atrrList under command code "0d", which is written in lowercase unlike the other
     * codes and reaches the encoder as given.
     */
    fun resetTime(
        ble: BleDevice,
        atrrList: ArrayList<BleAtrrValue>,
        resetTimeCallBack: JalreBexCallBack.HandlerCallBack
    ) {
        try {
            var dataStr4Handler = ""
            val dataStr4 = ProtocalUtils.objectParse16array("0d", atrrList)
            for (i in dataStr4.indices) {
                dataStr4Handler += dataStr4[i]
            }


            val hexStringToByte = ByteToolUtils.hexStringToBytes(dataStr4Handler)

            BleManager.getInstance().write(ble, Constants.UUID_SERVICE, Constants.UUID_WRITE, hexStringToByte,
                object : BleWriteCallback() {
                    override fun onWriteSuccess(
                        current: Int,
                        total: Int,
                        justWrite: ByteArray
                    ) {
                        resetTimeCallBack.onWriteSuccess(current, total, justWrite)

                    }

                    override fun onWriteFailure(exception: BleException?) {
                        resetTimeCallBack.onWriteFailure(exception)

                    }

                })
        } catch (e: Exception) {
            e.stackTrace
            resetTimeCallBack.onWriteFailure(null)
        }

    }

    /**
     * Encodes the attributes under command code 09; it is the only command method that copies its
     * input before encoding.
     */
    fun addAdministor(
        ble: BleDevice,
        atrrList: ArrayList<BleAtrrValue>,
        handlerCallBack: JalreBexCallBack.HandlerCallBack
    ) {
        try {
            var dataStr4Handler = ""
            // Builds new BleAtrrValue objects from each entry's k, v and l, so the encoder
            // receives a separate list and not the caller's entries.
            val paramBleList:ArrayList<BleAtrrValue> = ArrayList()
            for(value in atrrList){
                paramBleList.add(BleAtrrValue(value.k,value.v,value.l))
            }
            val dataStr4 = ProtocalUtils.objectParse16array("09", paramBleList)
            for (i in dataStr4.indices) {
                dataStr4Handler += dataStr4[i]
            }

            val hexStringToByte = ByteToolUtils.hexStringToBytes(dataStr4Handler)

            BleManager.getInstance().write(
                ble,
                Constants.UUID_SERVICE,
                Constants.UUID_WRITE,
                hexStringToByte,
                object : BleWriteCallback() {
                    override fun onWriteSuccess(
                        current: Int,
                        total: Int,
                        justWrite: ByteArray
                    ) {
                        handlerCallBack.onWriteSuccess(current, total, justWrite)
                    }

                    override fun onWriteFailure(exception: BleException?) {
                        handlerCallBack.onWriteFailure(exception)

                    }

                })
        } catch (e: Exception) {
            e.stackTrace
            handlerCallBack.onWriteFailure(null)
        }

    }


    /**
     * Encodes atrrList under command code 08 and writes it, following the same join, convert and
     * write steps as the other command methods.
     */
    fun bleHandler(
        ble: BleDevice,
        atrrList: ArrayList<BleAtrrValue>,
        handlerCallBack: JalreBexCallBack.HandlerCallBack
    ) {
        try {
            var dataStr4Handler = ""
            val dataStr4 = ProtocalUtils.objectParse16array("08", atrrList)
            for (i in dataStr4.indices) {
                dataStr4Handler += dataStr4[i]
            }

            val hexStringToByte = ByteToolUtils.hexStringToBytes(dataStr4Handler)

            BleManager.getInstance().write(
                ble,
                Constants.UUID_SERVICE,
                Constants.UUID_WRITE,
                hexStringToByte,
                object : BleWriteCallback() {
                    override fun onWriteSuccess(
                        current: Int,
                        total: Int,
                        justWrite: ByteArray
                    ) {
                        handlerCallBack.onWriteSuccess(current, total, justWrite)
                    }

                    override fun onWriteFailure(exception: BleException?) {
                        handlerCallBack.onWriteFailure(exception)

                    }

                })
        } catch (e: Exception) {
            e.stackTrace
            handlerCallBack.onWriteFailure(null)
        }

    }

    /**
     * Subscribes to the notify characteristic from Constants; each change arrives as raw bytes in
     * onCharacteristicChanged and is forwarded without any parsing.
     */
    fun notifyData(ble: BleDevice, notifyCallback: JalreBexCallBack.NotifyDataCallBack) {
        BleManager.getInstance().notify(ble, Constants.UUID_SERVICE, Constants.UUID_NOTIFY,
            object : BleNotifyCallback() {
                override fun onCharacteristicChanged(data: ByteArray?) {
                    notifyCallback.onCharacteristicChanged(data)
                }

                override fun onNotifyFailure(exception: BleException?) {
                    notifyCallback.onNotifyFailure(exception)

                }

                override fun onNotifySuccess() {
                    notifyCallback.onNotifySuccess()
                }

            })
    }

    /**
     * Reads lock details from raw advertising bytes, so it needs no connection; name and MAC are
     * copied through and every numeric field comes back as a decimal string or as empty.
     */
    fun getDevice(byte: ByteArray, deviceName: String, deviceMac: String): DeviceData {

        //广播包信息
        val adv = ByteToolUtils.bytesToHex(byte)
        //广播数据中的标识
        val packageVersion = "534c"
        //截取步骤，开始截取的下表
        var start = 0
        //截取的长度
        var length = 0
        // indexOf takes the first place where the marker appears in the hex text; a missing marker
        // gives -1, which the check below rejects.
        start = adv.indexOf(packageVersion)
        length = packageVersion.length
        // All 24 hex characters (12 bytes) after the marker must be present; with the marker at
        // index 10, adv needs at least 38 characters. Otherwise only the name and MAC are filled
        // and the six other fields are empty strings.
        if (start < 0 || adv.length < start + length + 24) {
            return DeviceData(deviceName, deviceMac, "", "", "", "", "", "")
        }
        // The payload is the 24 characters straight after the marker; its characters 4 to 15 are
        // never read, only the first two bytes and the last four.
        var shop_adv = adv.substring(
            start + length, start + length + 24
        )

        var advVal: String? = null

        advVal = shop_adv.substring(0, 2)
        // Every field is one byte written as two hex characters, so each is parsed as base 16
        // ("1a" gives 26, "64" gives 100).
        val serialnumberHigh = advVal.toBigIntegerOrNull(16)

        // A field that is not valid hex parses to null here and turns into an empty string in the
        // result.
        advVal = shop_adv.substring(2, 4)
        val serialnumber = advVal.toIntOrNull(16)

        advVal = shop_adv.substring(16, 18)
        val voltageHigh = advVal.toIntOrNull(16)

        advVal = shop_adv.substring(18, 20)
        val voltageLow = advVal.toIntOrNull(16)

        advVal = shop_adv.substring(20, 22)
        val batterySoc = advVal.toIntOrNull(16)

        advVal = shop_adv.substring(22, 24)
        val lockStatus = advVal.toIntOrNull(16)

        // Only values 0 to 3 are kept, as their decimal text; any other value, or a field that
        // failed to parse, leaves the status empty.
        var lockStatusResult = ""
        if (lockStatus == 0) {
            lockStatusResult = lockStatus.toString()
        } else if (lockStatus == 1) {
            lockStatusResult = lockStatus.toString()
        } else if (lockStatus == 2) {
            lockStatusResult = lockStatus.toString()
        } else if (lockStatus == 3) {
            lockStatusResult = lockStatus.toString()
        }
        // Arguments follow DeviceData's parameter order, which puts voltageHigh before
        // lockStatusResult and batterySoc and voltageLow last; each null number becomes an empty
        // string.
        return DeviceData(
            deviceName,
            deviceMac,
            serialnumberHigh?.toString() ?: "",
            serialnumber?.toString() ?: "",
            voltageHigh?.toString() ?: "",
            lockStatusResult,
            batterySoc?.toString() ?: "",
            voltageLow?.toString() ?: ""
        )
    }

    /**
     * True for null or for a string of length zero; a string of spaces counts as not empty.
     */
    fun isEmpty(s:String?):Boolean{
        return s == null || "" == s
    }
}
