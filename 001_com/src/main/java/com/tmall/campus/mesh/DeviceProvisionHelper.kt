/*
 * Scans for unprovisioned Bluetooth mesh devices and provisions one by the No OOB method. A scan
 * registers a listener, starts scanning and posts a timeout on the main looper. The timeout calls
 * stopScan, which tears down the listener, provisioning data and the mesh connection. Provisioning
 * runs as a chain of nested callbacks: check the uuid, unicast address and MAC, set the address,
 * pair, send a notification, subscribe to groups, then report the node. Every step reports to the
 * callback exactly once, through either onSuccess or onFailed, and the later steps run only if the
 * earlier ones succeed.
 */
package com.tmall.campus.mesh

import android.annotation.SuppressLint
import android.bluetooth.BluetoothAdapter
import android.os.Handler
import android.os.Looper
import com.belderix.scanner.MxScan
import com.belderix.scanner.bean.MxBluetoothDevice
import com.belderix.scanner.callback.MxScanListener
import com.belderix.sdk.mesh.MXMesh
import com.belderix.sdk.mesh.bean.MeshState
import com.belderix.sdk.nordicmesh.utils.MeshParserUtils
import com.tmall.campus.logger.Logger
import com.tmall.campus.mesh.bean.ProvisionDeviceInfo
import com.tmall.campus.mesh.bean.ProvisionedDeviceInfo
import com.tmall.campus.mesh.bean.ScannedDeviceInfo
import com.tmall.campus.mesh.constant.MeshError
import com.tmall.campus.mesh.constant.MeshLightStatistics

/**
 * @Description 设备配网帮助类
 */
@SuppressLint("MissingPermission")
internal object DeviceProvisionHelper {

    /**
     * The tag has the same value as the one in EnsureNetworkKeyExistsCallback, so logs from both
     * files share one tag.
     */
    private const val TAG = "MeshProvisionHelper"

    /**
     * 错误信息转换
     */
    private val errorMapper = MeshErrorMapper()

    /**
     * 用于管理超时任务的Handler
     */
    private val mainHandler = Handler(Looper.getMainLooper())

    /**
     * 扫描监听器引用，用于停止扫描时移除
     */
    private var scanProvisionListener: MxScanListener? = null

    /**
     * 扫描超时Runnable引用，用于取消
     */
    private var scanTimeoutRunnable: Runnable? = null

    /**
     * 扫描未配网设备
     */
    fun startScanUnprovisionedDevices(callback: ScanUnProvisionCallback) {
        cancelScanTimeout()
        scanProvisionListener?.let {
            MxScan.removeScanDataListener(it)
        }
        // The listener and the timeout runnable both capture this flag, which decides whether the
        // timeout reports "not found".
        var hasFoundDevice = false
        scanProvisionListener = object : MxScanListener {
            override fun onScanResultReceived(mxBluetoothDevice: MxBluetoothDevice) {
                // A result without a uuid is skipped and does not count as found.
                mxBluetoothDevice.uuid?.let { uuid ->
                    Logger.d(
                        TAG, "发现未配网设备: $uuid, 名称: ${mxBluetoothDevice.name} mac: ${mxBluetoothDevice.address}"
                    )
                    hasFoundDevice = true

                    // The uuid and MAC are uppercased, for example "a1b2" becomes "A1B2", and a
                    // null name becomes an empty string.
                    callback.onDeviceFound(
                        ScannedDeviceInfo(
                            uuid = uuid.uppercase(),
                            name = mxBluetoothDevice.name ?: "",
                            macAddress = mxBluetoothDevice.address.uppercase(),
                        )
                    )
                }
            }
        }
        // The listener is registered before startScan, and stopScan removes it through the stored
        // reference.
        MxScan.addScanDataListener(scanProvisionListener!!)
        // The scan is filtered to the mesh provisioning service.
        MxScan.startScan(listOf(MxScan.SERVICE_MESH_PROVISIONING))

        // 启动超时检测任务：超时后强制停止扫描
        scanTimeoutRunnable = Runnable {
            // On timeout the scan always stops, but a failure is reported only when no device was
            // found during the scan.
            Logger.d(
                TAG, "扫描超时（${MeshLightStatistics.MESH_SCAN_TIME_OUT}ms）" + "，强制停止扫描，hasFoundDevice=$hasFoundDevice"
            )

            // 停止扫描
            stopScan()

            // 如果没有发现设备，通知回调
            if (!hasFoundDevice) {
                callback.onScanFailed(MeshError.PROVISIONING_DEVICE_NOT_FOUND)
            }
        }

        // 延迟执行超时任务
        mainHandler.postDelayed(scanTimeoutRunnable!!, MeshLightStatistics.MESH_SCAN_TIME_OUT)
    }

    /**
     * 取消扫描超时任务
     */
    fun cancelScanTimeout() {
        // This is a no-op when no timeout is pending, so repeated calls are harmless.
        scanTimeoutRunnable?.let {
            mainHandler.removeCallbacks(it)
        }
        scanTimeoutRunnable = null
    }

    /**
     * 停止扫描
     */
    fun stopScan() {
        // The timeout is cancelled first, so a manual stop is never followed by a late "device not
        // found" report.
        cancelScanTimeout()
        MxScan.stopScan()
        scanProvisionListener?.let {
            MxScan.removeScanDataListener(it)
        }
        scanProvisionListener = null

        // Besides ending the scan, this clears the provisioning data and disconnects from the
        // mesh.
        MXMesh.destroyProvisioningData()
        MXMesh.disConnect()
        Logger.d(TAG, "停止扫描")
    }

    /**
     * 配网设备 - 无OOB方式
     */
    fun provisionDeviceWithNoOOB(deviceInfo: ProvisionDeviceInfo, callback: ProvisionResultCallback) {
        // The uuid serves as the device key for every MXMesh call below.
        val deviceKey = deviceInfo.uuid
        // The return inside let is a non-local return that exits provisionDeviceWithNoOOB.
        if (deviceKey.isNullOrBlank()) {
            MeshError.PROVISION_EMPTY_UUID.let {
                callback.onFailed(it, it.message)
                return
            }
        }
        deviceInfo.unicastAddress.let {
            // The address is parsed as hex. For example, "0010" gives 16 and "7FFF" gives 32767,
            // the largest accepted value. "0000" and "8000" are rejected by the range check, and
            // text that is not hex gives null.
            val unicastAddress = it?.toIntOrNull(16)
            if (unicastAddress == null) {
                MeshError.PROVISIONING_UNICAST_ADDRESS_IS_NULL.let { error ->
                    callback.onFailed(error, error.message)
                    return
                }
            } else if (unicastAddress < 1 || unicastAddress > 32767) {
                MeshError.PROVISIONING_UNICAST_ADDRESS_INVALID.let { error ->
                    callback.onFailed(error, error.message)
                    return
                }
            }

            // If the adapter is null, or no device is found for the MAC, the lookup yields null
            // and the PROVISIONING_GET_DEVICE_FAILED error is reported.
            val bluetoothAdapter = BluetoothAdapter.getDefaultAdapter()
            val bluetoothDevice = bluetoothAdapter?.getRemoteDevice(deviceInfo.macAddress)

            if (bluetoothDevice == null) {
                Logger.e(
                    TAG, "根据MAC地址获取BluetoothDevice失败: ${deviceInfo.macAddress}"
                )
                MeshError.PROVISIONING_GET_DEVICE_FAILED.let { error ->
                    callback.onFailed(error, error.message)
                    return
                }
            }

            // The address is logged in hex, so 16 appears as "0x10".
            Logger.d(
                TAG, "开始配网设备: $deviceKey，单播地址: 0x${Integer.toHexString(unicastAddress)}"
            )

            // Step one assigns the unicast address to the node keyed by its uuid, and pairing
            // starts only after SUCCESS.
            MXMesh.setUnprovisionedNodeUnicastAddress(
                deviceKey,
                unicastAddress
            ) { setState ->
                if (setState == MeshState.SUCCESS) {
                    Logger.d(
                        TAG, "设置单播地址成功，开始 No OOB 配网"
                    )
                    // Step two pairs with the device by No OOB, using the looked-up
                    // BluetoothDevice.
                    MXMesh.startPairByNoOOB(bluetoothDevice, deviceKey) { startPairByNoOOBState ->
                        if (startPairByNoOOBState == MeshState.SUCCESS) {
                            Logger.d(TAG, "设备配网成功: $deviceKey")

                            // 配网成功后，向设备发送信息
                            sendProvisionSuccessNotification(deviceKey) { meshState ->
                                MXMesh.destroyProvisioningData(deviceKey)

                                // The provisioning data for this uuid has already been destroyed
                                // at this point, whether or not the notification succeeded.
                                if (meshState == MeshState.SUCCESS) {
                                    // Group addresses are parsed as hex and entries that are null
                                    // or unparsable are dropped. For example, ["C000", null,
                                    // "xyz"] becomes [49152], and a null list is passed on as
                                    // null.
                                    MeshUtils.subscribeGroups(
                                        deviceKey, deviceInfo.groupAdds?.let { groupArray ->
                                            groupArray.mapNotNull { it?.toIntOrNull(16) }
                                        }, object : MessageCallback {
                                            // Only after subscription succeeds is the stored node
                                            // read back to build the result.
                                            override fun onSuccess(groupJsonResult: String?) {
                                                Logger.d(
                                                    TAG, "onSuccess: 组播地址订阅成功 $groupJsonResult"
                                                )

                                                // The unicast address is formatted as four uppercase
                                                // hex digits, so 16 becomes "0010", and the device
                                                // key bytes become a hex string.
                                                MXMesh.getNode(deviceKey)?.let { node ->
                                                    callback.onSuccess(
                                                        ProvisionedDeviceInfo(
                                                            uuid = node.uuid.uppercase(),
                                                            deviceName = deviceInfo.name,
                                                            unicastAddress = String.format(
                                                                "%04X", node.unicastAddress
                                                            ),
                                                            macAddress = deviceInfo.macAddress,
                                                            deviceKey = MeshParserUtils.bytesToHex(
                                                                node.deviceKey, false
                                                            )
                                                        )
                                                    )
                                                }
                                                    ?: MeshError.FAIL.let {
                                                        // FAIL is reported when getNode finds no node for
                                                        // the uuid.
                                                        callback.onFailed(it, it.message)
                                                    }
                                            }

                                            // A subscription error is passed to the caller
                                            // unchanged.
                                            override fun onFailed(error: MeshError) {
                                                Logger.d(
                                                    TAG, "onFailed: 组播地址订阅失败 $error"
                                                )
                                                callback.onFailed(error, error.message)
                                            }
                                        })
                                } else {
                                    // Pairing has finished here, but the caller still receives a
                                    // failure mapped from the notification state.
                                    Logger.w(
                                        TAG, "配网成功但通知发送失败，设备: $deviceKey"
                                    )

                                    errorMapper.transform(meshState).let {
                                        callback.onFailed(it, it.message)
                                    }
                                }
                            }
                        } else {
                            Logger.e(
                                TAG,
                                "设备配网失败: $deviceKey，错误: ${startPairByNoOOBState.msg}"
                            )
                            // Provisioning data for this uuid is cleared before the pairing
                            // failure is reported.
                            MXMesh.destroyProvisioningData(deviceKey)
                            errorMapper.transform(startPairByNoOOBState).let {
                                callback.onFailed(it, it.message)
                            }
                        }
                    }
                } else {
                    // This branch reports the failure without clearing any provisioning data.
                    Logger.e(
                        TAG, "设置单播地址失败，设备: $deviceKey，错误: ${setState.msg}"
                    )
                    errorMapper.transform(setState).let {
                        callback.onFailed(it, it.message)
                    }
                }
            }
        }
    }

    /**
     * 发送配网成功通知
     * 向已配网的设备发送自定义消息
     */
    @Suppress("SameParameterValue")
    fun sendProvisionSuccessNotification(uuid: String, callback: (MeshState) -> Unit) {
        // Sends one fixed message to the uuid with the arguments shown, and the response map is
        // ignored.
        MXMesh.sendDeviceMessage(uuid, 0x0000, "11", "1800",
                                 object : (MeshState, Map<String, Any>?) -> Unit {
                                     override fun invoke(state: MeshState, p1: Map<String, Any>?) {
                                         if (state == MeshState.SUCCESS) {
                                             Logger.d(TAG, "配网成功通知已发送至设备: $uuid")
                                         } else {
                                             Logger.e(
                                                 TAG,
                                                 "配网成功通知发送失败，设备: $uuid，错误: ${state.msg}"
                                             )
                                         }

                                         // The callback runs once for each invocation, with the
                                         // state unchanged, whether it is SUCCESS or not.
                                         callback(state)
                                     }
                                 })
    }
}
