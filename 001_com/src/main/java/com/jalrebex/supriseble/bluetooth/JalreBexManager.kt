/*
 * Runs lock opening over BLE through one shared instance, made lazily on first getManager.
 * registJalreBex initialises the BLE stack and sets the flag that openLock checks first, so it
 * must be called before any open. openLock reports a Gson JSON error at once when unregistered or
 * when checkBle or isEnable returns false. Otherwise it scans for and connects to the MAC, then
 * passes the device, lockUtils, syncData and the callback to JalreBexHandlerManager.openLock. The
 * device is kept for disConnectJalreBexBle and cleared when that MAC disconnects.
 */
package com.jalrebex.supriseble.bluetooth

import android.app.Application
import android.bluetooth.BluetoothGatt
import com.clj.fastble.BleManager
import com.clj.fastble.data.BleDevice
import com.clj.fastble.exception.BleException
import com.google.gson.Gson
import com.jalrebex.supriseble.bluetooth.data.JsonData
import com.jalrebex.supriseble.bluetooth.interfaces.JalreBexCallBack
import com.jalrebex.supriseble.bluetooth.utils.MarvelLockUtils

/**
 * Smart-lock facade: register with the BLE stack, find and connect the lock by MAC, write the
 * unlock frame, tear the link down.
 */
class JalreBexManager private constructor() {

    private val lockUtils = MarvelLockUtils()
    private val handler = JalreBexHandlerManager()
    private val gson = Gson()
    private var connected: BleDevice? = null
    /**
     * Cleared by unRegistJalreBex, so later openLock calls fail before any scan starts.
     */
    private var registered = false

    fun registJalreBex(app: Application) {
        BleManager.getInstance().init(app)
        registered = true
    }

    fun unRegistJalreBex() {
        registered = false
    }

    fun openLock(mac: String, syncData: String, resultCall: JalreBexCallBack.MvResultCallBack) {
        if (!registered || !lockUtils.checkBle() || !lockUtils.isEnable()) {
            resultCall.onFail(gson.toJson(JsonData(-1, "蓝牙不可用", "")))
            return
        }
        lockUtils.startScanAndConnect(mac, object : JalreBexCallBack.ScanAndConnectBleCallBack {
            override fun onScanFinished(scanResultList: BleDevice) {}
            override fun onScanStarted(success: Boolean) {
                if (!success) resultCall.onFail(gson.toJson(JsonData(-1, "扫描失败", "")))
            }
            override fun onScanning(bleDevice: BleDevice?) {}
            override fun onStartConnect() {}
            override fun onConnectFail(bleDevice: BleDevice?, exception: BleException?) {
                resultCall.onFail(gson.toJson(JsonData(-1, "连接失败", exception?.description ?: "")))
            }
            override fun onConnectSuccess(bleDevice: BleDevice?, gatt: BluetoothGatt?, status: Int) {
                // A null device is reported as a connect failure, and nothing is stored or handed
                // on.
                val device = bleDevice ?: return resultCall.onFail(gson.toJson(JsonData(-1, "连接失败", "")))
                connected = device
                handler.openLock(device, lockUtils, syncData, resultCall)
            }
            override fun onDisConnected(isActiveDisConnected: Boolean, device: BleDevice?, gatt: BluetoothGatt?, status: Int) {
                // Matching by MAC keeps the stored device when some other device disconnects.
                if (connected?.mac == device?.mac) connected = null
            }
        })
    }

    fun disConnectJalreBexBle() {
        connected?.let { lockUtils.disConnectBle(it) }
        connected = null
    }

    fun cancelBle() {
        lockUtils.cancelScanBle()
    }

    companion object {
        private val instance by lazy { JalreBexManager() }

        @JvmStatic
        fun getManager(): JalreBexManager = instance
    }
}
