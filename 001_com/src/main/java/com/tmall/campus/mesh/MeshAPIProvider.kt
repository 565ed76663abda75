/*
 * Bridges JavaScript-facing callbacks to the BLE Mesh helpers: each public method checks the
 * preconditions it needs, hands the work to MeshInitHelper, DeviceProvisionHelper, MeshProxyHelper
 * or DeviceMessageSender, and turns the helper's MeshError into a MeshJSBErrorCode for the caller.
 * Scanning and proxy connection first check Bluetooth support, Bluetooth on, fine-location
 * permission and location services. Control methods need an existing proxy connection and fail
 * right away without one, so connectProxy must succeed before setOnOff, setBrightness,
 * setColorTemp or getLightStatus can do anything. Unicast commands go through sendWithTimeout,
 * which runs on a main-thread coroutine scope shared by all calls. Group commands are sent without
 * acknowledgement and reported as successful at once.
 */
package com.tmall.campus.mesh

import android.Manifest
import android.bluetooth.BluetoothAdapter
import android.content.Context
import android.content.pm.PackageManager
import android.location.LocationManager
import androidx.core.content.ContextCompat
import com.alibaba.fastjson.JSON
import com.tmall.campus.logger.Logger
import com.tmall.campus.mesh.bean.MeshConfig
import com.tmall.campus.mesh.bean.ProvisionDeviceInfo
import com.tmall.campus.mesh.bean.ProvisionedDeviceInfo
import com.tmall.campus.mesh.bean.ScannedDeviceInfo
import com.tmall.campus.mesh.constant.MeshError
import com.tmall.campus.mesh.constant.MeshLightStatistics
import com.tmall.campus.mesh.control.DeviceMessageBuilder
import com.tmall.campus.mesh.control.DeviceMessageSender
import com.tmall.campus.mesh.plugin.LightStatusJSCallback
import com.tmall.campus.mesh.plugin.MeshJSBErrorCode
import com.tmall.campus.mesh.plugin.OperationJSCallback
import com.tmall.campus.mesh.plugin.ProvisionJSCallback
import com.tmall.campus.mesh.plugin.ProxyConnectJSCallback
import com.tmall.campus.mesh.plugin.ScanProvisioningJSCallback
import com.tmall.campus.utils.AppInfo
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch
import kotlinx.coroutines.suspendCancellableCoroutine
import kotlinx.coroutines.withTimeoutOrNull

/**
 * BLE Mesh API 提供者
 *
 * 负责：
 * 1. 协调各助手类完成 Mesh 网络操作
 * 2. 通过 JSCallback 回调结果
 * 3. 管理异步操作和超时控制
 * 4. 统一的蓝牙权限和状态检查
 */
class MeshAPIProvider {
    companion object {
        /**
         * Log tag used by the Logger.d calls in connectProxy and disconnect.
         */
        private const val TAG = "MeshAPIProvider"
    }

    /**
     * Dispatchers.Main makes every sendWithTimeout result callback run on the main thread;
     * SupervisorJob keeps one failed launch from cancelling the scope for later sends.
     */
    private val scope = CoroutineScope(Dispatchers.Main + SupervisorJob())
    /**
     * Null when the device has no Bluetooth adapter, which the scan and connect checks report as
     * DEVICE_NOT_SUPPORT.
     */
    private var btAdapter: BluetoothAdapter? = null

    init {
        btAdapter = BluetoothAdapter.getDefaultAdapter()
    }

    /**
     * 导入 Mesh 配置
     *
     * 接收传入的配置信息，初始化 BLE Mesh 网络。
     * 通过回调报告导入结果。
     *
     * @param config Mesh 网络配置
     * @param callback 回调函数，返回导入结果和错误码
     */
    fun importConfig(
        config: MeshConfig,
        callback: ((Boolean, MeshJSBErrorCode) -> Unit)?
    ) {
        // Only the success flag is used: any failure becomes CONFIG_IMPORT_FAILED and the helper's
        // error value is dropped, so the caller cannot tell one import failure from another.
        MeshInitHelper.initMeshNetwork(config) { success, error ->
            if (success) {
                callback?.invoke(true, MeshJSBErrorCode.SUCCESS)
            } else {
                callback?.invoke(false, MeshJSBErrorCode.CONFIG_IMPORT_FAILED)
            }
        }
    }

    /**
     * 开始扫描未配网设备
     *
     * 扫描周围的未配网 Mesh 设备，并实时回调发现的设备信息。
     *
     * @param callback 扫描回调接口
     */
    fun startScanUnprovisionedDevice(callback: ScanProvisioningJSCallback) {
        // The checks run from cheapest to most specific and the first failure wins: with Bluetooth
        // off and permission missing, only BLUETOOTH_DISABLED is reported.
        if (btAdapter == null) {
            MeshLogger.report("scan", 6030, false, "扫描结果", "error=设备不支持蓝牙")
            callback.onScanFailed(MeshJSBErrorCode.DEVICE_NOT_SUPPORT)
            return
        }
        // The adapter is known to be non-null here, so this is simply a test that Bluetooth is
        // turned off.
        if (btAdapter?.isEnabled == false) {
            MeshLogger.report("scan", 6030, false, "扫描结果", "error=蓝牙未开启")
            callback.onScanFailed(MeshJSBErrorCode.BLUETOOTH_DISABLED)
            return
        }
        if (!hasLocationPermission()) {
            MeshLogger.report("scan", 6030, false, "扫描结果", "error=缺少定位权限")
            callback.onScanFailed(MeshJSBErrorCode.LOCATION_PERMISSION_DENIED)
            return
        }
        if (!isLocationEnabled()) {
            MeshLogger.report("scan", 6030, false, "扫描结果", "error=位置服务未开启")
            callback.onScanFailed(MeshJSBErrorCode.LOCATION_SERVICE_DISABLED)
            return
        }

        // Found devices are passed straight through one by one, with no filtering or
        // de-duplication in this method.
        DeviceProvisionHelper.startScanUnprovisionedDevices(object : ScanUnProvisionCallback {
            override fun onDeviceFound(device: ScannedDeviceInfo) {
                callback.onDeviceFound(device)
            }

            // Every scan error from the helper, whatever it is, reaches the caller as
            // PROVISIONING_DEVICE_NOT_FOUND; the real error name appears only in the report.
            override fun onScanFailed(error: MeshError) {
                MeshLogger.report("scan", 6030, false, "扫描结果", "count=0", "error=${error.name}")
                callback.onScanFailed(
                    MeshJSBErrorCode.PROVISIONING_DEVICE_NOT_FOUND
                )
            }
        })
    }

    /**
     * 配网设备
     *
     * 将未配网的设备添加到 Mesh 网络中。
     *
     * @param deviceInfo 待配网的设备信息
     * @param callback 配网结果回调接口
     */
    fun startProvision(
        deviceInfo: ProvisionDeviceInfo,
        callback: ProvisionJSCallback
    ) {
        // Provisioning uses the No-OOB method, so no out-of-band authentication data is exchanged
        // with the device.
        DeviceProvisionHelper.provisionDeviceWithNoOOB(
            deviceInfo,
            object : ProvisionResultCallback {
                override fun onSuccess(provisionedDeviceInfo: ProvisionedDeviceInfo) {
                    // The serialized device info is added to the success report, with an empty
                    // string used if serialization yields null.
                    MeshLogger.report(
                        "provision", 6040, true, "配网",
                        "uuid=${provisionedDeviceInfo.uuid},addr=${provisionedDeviceInfo.unicastAddress},info=${
                            JSON.toJSONString(provisionedDeviceInfo) ?: ""
                        }"
                    )
                    callback.onProvisionSuccess(provisionedDeviceInfo)
                    // The scan is stopped after the caller has been told of the result, on success
                    // and on failure alike.
                    DeviceProvisionHelper.stopScan()
                }

                override fun onFailed(error: MeshError, message: String) {
                    // Only a device that was not found keeps its own code; every other
                    // provisioning error becomes PROVISIONING_FAILED.
                    val errorCode = when (error) {
                        MeshError.PROVISIONING_DEVICE_NOT_FOUND -> MeshJSBErrorCode.PROVISIONING_DEVICE_NOT_FOUND
                        else -> MeshJSBErrorCode.PROVISIONING_FAILED
                    }
                    MeshLogger.report("provision", 6040, false, "配网", "error=${error.name} $message")

                    callback.onProvisionFailed(errorCode)
                    DeviceProvisionHelper.stopScan()
                }
            }
        )
    }

    /**
     * Checks only ACCESS_FINE_LOCATION against the application context; coarse location alone does
     * not pass.
     */
    fun hasLocationPermission(): Boolean {
        return ContextCompat.checkSelfPermission(
            AppInfo.application,
            Manifest.permission.ACCESS_FINE_LOCATION
        ) ==
                PackageManager.PERMISSION_GRANTED
    }

    /**
     * Returns false when the location service cannot be obtained, and true when either the GPS or
     * the network provider is on.
     */
    fun isLocationEnabled(): Boolean {
        val locationManager =
            AppInfo.application.getSystemService(Context.LOCATION_SERVICE) as? LocationManager
                ?: return false
        // For example, a phone with GPS off but network location on still passes the scan and
        // connect checks.
        return locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER) ||
                locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER)
    }

    /**
     * 连接到 Mesh 网络
     *
     * 建立与 Mesh 网络代理节点的 BLE 连接，使通过代理节点与子设备通信。
     *
     * @param callback 代理连接回调接口
     */
    fun connectProxy(callback: ProxyConnectJSCallback) {
        Logger.d(TAG, "connectProxy 代理节点连接状态: ${MeshProxyHelper.isConnected()}")
        // An existing connection is reported at once, before any Bluetooth or location check, so a
        // repeated call has no side effects.
        if (MeshProxyHelper.isConnected()) {
            callback.onConnected()
            return
        }

        if (btAdapter == null) {
            MeshLogger.report("scan", 6030, false, "扫描结果", "error=设备不支持蓝牙")
            callback.onConnectFailed(MeshJSBErrorCode.DEVICE_NOT_SUPPORT)
            return
        }
        if (btAdapter?.isEnabled == false) {
            MeshLogger.report("scan", 6030, false, "扫描结果", "error=蓝牙未开启")
            callback.onConnectFailed(MeshJSBErrorCode.BLUETOOTH_DISABLED)
            return
        }
        if (!hasLocationPermission()) {
            MeshLogger.report("scan", 6030, false, "扫描结果", "error=缺少定位权限")
            callback.onConnectFailed(MeshJSBErrorCode.LOCATION_PERMISSION_DENIED)
            return
        }
        if (!isLocationEnabled()) {
            MeshLogger.report("scan", 6030, false, "扫描结果", "error=位置服务未开启")
            callback.onConnectFailed(MeshJSBErrorCode.LOCATION_SERVICE_DISABLED)
            return
        }

        // 扫描并连接代理节点
        MeshProxyHelper.scanAndConnectProxy(object : ProxyConnectCallback {
            override fun onConnected() {
                callback.onConnected()
            }

            override fun onDisconnected(error: MeshError) {
                val errorCode = when (error) {
                    // A provisioned device that cannot be found is reported with its own code, and
                    // every other disconnect cause becomes PROXY_CONNECT_FAILED.
                    MeshError.PROVISIONED_DEVICE_NOT_FOUND -> MeshJSBErrorCode.PROVISIONED_DEVICE_NOT_FOUND
                    else -> MeshJSBErrorCode.PROXY_CONNECT_FAILED
                }
                MeshLogger.report("connect", 6020, false, "连接断开", "error=${error.name}")
                callback.onConnectFailed(errorCode)
            }

            // When no proxy node is found in time, the result is the same code as a provisioned
            // device not found during connection.
            override fun onScanTimeout() {
                MeshLogger.report("scan", 6030, false, "扫描结果", "count=0", "error=扫描代理节点超时")
                callback.onConnectFailed(MeshJSBErrorCode.PROVISIONED_DEVICE_NOT_FOUND)
            }

            override fun onConnectTimeout() {
                MeshLogger.report("connect", 6020, false, "连接断开", "error=连接超时")
                callback.onConnectFailed(MeshJSBErrorCode.PROXY_CONNECT_FAILED)
            }
        })
    }

    /**
     * 带超时的发送函数
     */
    fun sendWithTimeout(
        send: (MessageCallback) -> Unit,
        onSuccess: (String?) -> Unit,
        onFailed: (MeshError) -> Unit,
        onTimeout: () -> Unit
    ) {
        // Runs one request and calls exactly one of onSuccess, onFailed or onTimeout. The helper's
        // callback is adapted into a suspending call and limited to CONTROL_TIMEOUT_MS.
        scope.launch {
            // withTimeoutOrNull returns null only if the time runs out. It then cancels the
            // suspended call, so a reply that arrives later is ignored.
            val result = withTimeoutOrNull(MeshLightStatistics.CONTROL_TIMEOUT_MS) {
                // The reply is wrapped in a second Result so that a successful reply whose payload
                // is null still gives a non-null value here and cannot be taken for a timeout.
                suspendCancellableCoroutine<Result<String?>> { cont ->
                    send(object : MessageCallback {
                        override fun onSuccess(result: String?) {
                            // isActive guards against resuming after a timeout has cancelled the
                            // call, or against a second reply, either of which would throw from
                            // resumeWith.
                            if (cont.isActive) {
                                cont.resumeWith(Result.success(Result.success(result)))
                            }
                        }

                        override fun onFailed(error: MeshError) {
                            if (cont.isActive) {
                                // The outer success resumes the coroutine normally, while the
                                // inner failure carries the MeshError name as the exception
                                // message so it can be decoded below.
                                cont.resumeWith(Result.success(Result.failure(Exception(error.name))))
                            }
                        }
                    })
                }
            }

            if (result == null) {
                onTimeout()
            } else if (result.isFailure) {
                val errorName = result.exceptionOrNull()?.message ?: ""
                // Decodes the name back into the enum. For example, a DISCONNECTED reply gives
                // message "DISCONNECTED", which maps back to MeshError.DISCONNECTED; a name that
                // matches no entry gives MeshError.UNKNOWN.
                val error = MeshError.entries.find { it.name == errorName } ?: MeshError.UNKNOWN
                onFailed(error)
            } else {
                onSuccess(result.getOrNull())
            }
        }
    }

    // ==================== Mesh 控制方法 ====================

    /**
     * 开关控制
     */
    fun setOnOff(uuid: String?, groupAdd: Int?, isOn: Boolean, callback: OperationJSCallback) {
        // Every control method needs a connected proxy; without one the command is never built or
        // sent.
        if (!MeshProxyHelper.isConnected()) {
            MeshLogger.report("control", 6060, false, "开关灯", "error=代理节点未连接")
            callback.onOperationFailed(MeshJSBErrorCode.PROXY_DISCONNECTED)
            return
        }

        // A group address takes precedence over uuid when both are given.
        if (groupAdd != null) {
            // The group command is unacknowledged, so success is reported as soon as it is handed
            // to the sender, with no timeout and no delivery confirmation.
            DeviceMessageSender.sendGroupUnAck(
                groupAdd,
                if (isOn) DeviceMessageBuilder.buildLightOnCommand() else DeviceMessageBuilder.buildLightOffCommand()
            )
            callback.onOperationSuccess()
            return
        }
        // A single device is addressed by uuid and the command waits for a reply within the
        // timeout.
        if (!uuid.isNullOrBlank()) {
            val command =
                if (isOn) DeviceMessageBuilder.buildLightOnCommand() else DeviceMessageBuilder.buildLightOffCommand()
            // Results come back through the main-thread scope, so the JS callback runs on the main
            // thread.
            sendWithTimeout(
                send = { msgCallback -> DeviceMessageSender.sendSet(uuid, command, msgCallback) },
                onSuccess = { callback.onOperationSuccess() },
                onFailed = { error ->
                    val errorCode = when (error) {
                        // Only a dropped proxy connection gets its own code, so the caller can
                        // reconnect; every other error is OPERATION_FAILED.
                        MeshError.DISCONNECTED -> MeshJSBErrorCode.PROXY_DISCONNECTED
                        else -> MeshJSBErrorCode.OPERATION_FAILED
                    }
                    MeshLogger.report(
                        "control", 6060, false, "开关灯",
                        "uuid=$uuid,isOn=$isOn,error=${error.name}"
                    )
                    callback.onOperationFailed(errorCode)
                },
                onTimeout = {
                    MeshLogger.report("control", 6060, false, "开关灯", "uuid=$uuid,isOn=$isOn,error=超时")
                    callback.onOperationFailed(MeshJSBErrorCode.OPERATION_TIMEOUT)
                }
            )
        } else {
            callback.onOperationFailed(MeshJSBErrorCode.OPERATION_FAILED)
        }
    }

    /**
     * 设置亮度
     */
    fun setBrightness(
        uuid: String?,
        groupAdd: Int?,
        brightness: Int,
        callback: OperationJSCallback
    ) {
        // Same flow as setOnOff: proxy check, then a group broadcast without acknowledgement, or a
        // uuid send that waits for a reply.
        if (!MeshProxyHelper.isConnected()) {
            MeshLogger.report("control", 6060, false, "设置亮度", "error=代理节点未连接")
            callback.onOperationFailed(MeshJSBErrorCode.PROXY_DISCONNECTED)
            return
        }
        if (groupAdd != null) {
            // Brightness is passed to the builder as given; this method does no range check.
            DeviceMessageSender.sendGroupUnAck(
                groupAdd,
                DeviceMessageBuilder.buildSetBrightnessCommand(brightness)
            )
            callback.onOperationSuccess()
            return
        }
        // The brightness command is built inside the send lambda, so it is created only when
        // sendWithTimeout actually sends.
        if (!uuid.isNullOrBlank()) {
            sendWithTimeout(
                send = { msgCallback ->
                    DeviceMessageSender.sendSet(
                        uuid,
                        DeviceMessageBuilder.buildSetBrightnessCommand(brightness),
                        msgCallback
                    )
                },
                onSuccess = { callback.onOperationSuccess() },
                onFailed = { error ->
                    val errorCode = when (error) {
                        // Same error mapping as the other control methods: DISCONNECTED becomes
                        // PROXY_DISCONNECTED and everything else becomes OPERATION_FAILED.
                        MeshError.DISCONNECTED -> MeshJSBErrorCode.PROXY_DISCONNECTED
                        else -> MeshJSBErrorCode.OPERATION_FAILED
                    }
                    MeshLogger.report(
                        "control", 6060, false, "设置亮度",
                        "uuid=$uuid,brightness=$brightness,error=${error.name}"
                    )
                    callback.onOperationFailed(errorCode)
                },
                onTimeout = {
                    MeshLogger.report(
                        "control", 6060, false, "设置亮度",
                        "uuid=$uuid,brightness=$brightness,error=超时"
                    )
                    callback.onOperationFailed(MeshJSBErrorCode.OPERATION_TIMEOUT)
                }
            )
        } else {
            callback.onOperationFailed(MeshJSBErrorCode.OPERATION_FAILED)
        }
    }

    /**
     * 设置色温
     */
    fun setColorTemp(
        uuid: String?,
        groupAdd: Int?,
        colorTemp: Int,
        callback: OperationJSCallback
    ) {
        // Same flow as setBrightness, except the color temperature value goes to
        // buildSetColorTempCommand unchanged.
        if (!MeshProxyHelper.isConnected()) {
            MeshLogger.report("control", 6060, false, "设置色温", "error=代理节点未连接")
            callback.onOperationFailed(MeshJSBErrorCode.PROXY_DISCONNECTED)
            return
        }
        // The group path reports success without waiting for any reply from the lights.
        if (groupAdd != null) {
            DeviceMessageSender.sendGroupUnAck(
                groupAdd,
                DeviceMessageBuilder.buildSetColorTempCommand(colorTemp)
            )
            callback.onOperationSuccess()
            return
        }
        // Only the single-device path can report a timeout or a device error.
        if (!uuid.isNullOrBlank()) {
            sendWithTimeout(
                send = { msgCallback ->
                    DeviceMessageSender.sendSet(
                        uuid,
                        DeviceMessageBuilder.buildSetColorTempCommand(colorTemp),
                        msgCallback
                    )
                },
                onSuccess = { callback.onOperationSuccess() },
                onFailed = { error ->
                    val errorCode = when (error) {
                        MeshError.DISCONNECTED -> MeshJSBErrorCode.PROXY_DISCONNECTED
                        else -> MeshJSBErrorCode.OPERATION_FAILED
                    }
                    MeshLogger.report(
                        "control", 6060, false, "设置色温",
                        "uuid=$uuid,colorTemp=$colorTemp,error=${error.name}"
                    )
                    callback.onOperationFailed(errorCode)
                },
                onTimeout = {
                    MeshLogger.report(
                        "control", 6060, false, "设置色温",
                        "uuid=$uuid,colorTemp=$colorTemp,error=超时"
                    )
                    callback.onOperationFailed(MeshJSBErrorCode.OPERATION_TIMEOUT)
                }
            )
        } else {
            callback.onOperationFailed(MeshJSBErrorCode.OPERATION_FAILED)
        }
    }

    /**
     * 获取灯光状态
     */
    fun getLightStatus(uuid: String, callback: LightStatusJSCallback) {
        // A status request is always sent to one device by uuid; there is no group path, because a
        // reply is needed to fill the result.
        if (!MeshProxyHelper.isConnected()) {
            MeshLogger.report(
                "control",
                6060,
                false,
                "获取状态",
                "uuid=$uuid,error=代理节点未连接"
            )
            callback.onStatusGetFailed(MeshJSBErrorCode.PROXY_DISCONNECTED)
            return
        }
        // This uses a get command, not the set commands above, so the device's reply text is what
        // gets parsed.
        sendWithTimeout(
            send = { msgCallback ->
                DeviceMessageSender.sendGet(
                    uuid,
                    DeviceMessageBuilder.buildGetStatusCommand(),
                    msgCallback
                )
            },
            onSuccess = { result ->
                if (!result.isNullOrBlank()) {
                    // A reply that cannot be parsed into light info is a failure, reported with
                    // its own parse-failure log entry.
                    val lightInfo = MeshUtils.extractLightInfo(result)
                    if (lightInfo != null) {
                        callback.onStatusGetSuccess(lightInfo)
                    } else {
                        MeshLogger.report(
                            "control",
                            6060,
                            false,
                            "获取状态",
                            "uuid=$uuid,error=解析失败"
                        )
                        callback.onStatusGetFailed(MeshJSBErrorCode.OPERATION_FAILED)
                    }
                } else {
                    // A null or blank reply counts as a failure, even though the send itself
                    // succeeded.
                    MeshLogger.report(
                        "control",
                        6060,
                        false,
                        "获取状态",
                        "uuid=$uuid,error=返回为空"
                    )
                    callback.onStatusGetFailed(MeshJSBErrorCode.OPERATION_FAILED)
                }
            },
            onFailed = { error ->
                val errorCode = when (error) {
                    // Transport failures map the same way as in the set methods.
                    MeshError.DISCONNECTED -> MeshJSBErrorCode.PROXY_DISCONNECTED
                    else -> MeshJSBErrorCode.OPERATION_FAILED
                }
                MeshLogger.report(
                    "control",
                    6060,
                    false,
                    "获取状态",
                    "uuid=$uuid,error=${error.name}"
                )
                callback.onStatusGetFailed(errorCode)
            },
            onTimeout = {
                MeshLogger.report("control", 6060, false, "获取状态", "uuid=$uuid,error=超时")
                callback.onStatusGetFailed(MeshJSBErrorCode.OPERATION_TIMEOUT)
            }
        )
    }

    fun disconnect() {
        // Connection state is read again after disconnecting, and the log line records whether the
        // proxy really reports being disconnected.
        MeshProxyHelper.disconnect()

        Logger.d(TAG, "disconnect 代理节点连接状态: ${MeshProxyHelper.isConnected()}")
    }
}
