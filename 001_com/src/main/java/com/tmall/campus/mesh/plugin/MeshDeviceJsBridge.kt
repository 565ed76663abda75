/*
 * Exposes mesh lighting operations to a WindVane web page. execute sends each action name to a
 * handler, and every handler answers the page through safeSuccess or safeError on the
 * WVCallBackContext. Most handlers parse the JSON param string, start a coroutine with
 * callback.launch and call a new MeshAPIProvider whose asynchronous callbacks send the reply. Bad
 * or missing input is reported as HY_PARAM_ERR, while provider failures are reported as HY_FAILED
 * with the error code's name. Scan results go to the page as WebView events, not through the
 * callback. The light-control handlers share a guard that pairs a proxy disconnect listener with
 * an AtomicBoolean, so the page gets exactly one reply.
 */
package com.tmall.campus.mesh.plugin

import android.taobao.windvane.jsbridge.WVApiPlugin
import android.taobao.windvane.jsbridge.WVCallBackContext
import com.alibaba.fastjson.JSON
import com.belderix.sdk.mesh.MXMesh
import com.belderix.sdk.nordicmesh.utils.MeshAddress
import com.tmall.campus.logger.Logger
import com.tmall.campus.mesh.DeviceProvisionHelper
import com.tmall.campus.mesh.MeshAPIProvider
import com.tmall.campus.mesh.MeshInitHelper
import com.tmall.campus.mesh.MeshProxyHelper
import com.tmall.campus.mesh.bean.LightStatus
import com.tmall.campus.mesh.bean.MeshConfig
import com.tmall.campus.mesh.bean.ProvisionDeviceInfo
import com.tmall.campus.mesh.bean.ProvisionedDeviceInfo
import com.tmall.campus.mesh.bean.ScannedDeviceInfo
import com.tmall.campus.utils.extensions.launch
import com.tmall.campus.utils.extensions.safeError
import com.tmall.campus.utils.extensions.safeSuccess
import java.util.concurrent.atomic.AtomicBoolean
import kotlinx.coroutines.Dispatchers
import org.json.JSONObject

class MeshDeviceJsBridge : WVApiPlugin() {
    /**
     * Returns true for every action, including unknown ones. An unsupported action is answered
     * through the callback error rather than through the return value.
     */
    override fun execute(action: String?, params: String?, callback: WVCallBackContext?): Boolean {
        // Runs before every dispatch, so each handler can assume the SDK is initialised whatever
        // order the page calls actions in.
        MeshInitHelper.ensureSdkInit()
        when (action) {
            "importMeshConfig" -> importConfig(params, callback)
            "scanUnprovisionedDevice" -> scanUnProvisionedDevice(callback)
            "stopScan" -> stopScan(callback)
            "startProvision" -> startProvision(params, callback)
            "connectProxy" -> connectProxy(callback)
            "setOnOff" -> setOnOff(params, callback)
            "setBrightness" -> setBrightness(params, callback)
            "setColorTemp" -> setColorTemp(params, callback)
            "getLightStatus" -> getLightStatus(params, callback)
            "deleteNode" -> deleteNode(params, callback)
            "disconnect" -> disconnect(callback)
            else -> callback?.safeError("the method: $action is not supported!")
        }
        return true
    }

    fun importConfig(params: String?, callback: WVCallBackContext?) {
        // The work runs only through the callback's launch, so a null callback means nothing is
        // executed and no reply is sent.
        callback?.launch(Dispatchers.IO) {
            if (params.isNullOrBlank()) {
                callback.safeError("HY_PARAM_ERR")
                return@launch
            }
            try {
                // A parse failure throws and is reported as HY_PARAM_ERR by the catch below.
                val config = JSON.parseObject(params, MeshConfig::class.java)
                // 检查关键字段是否为空
                val netKey = config.netKeys?.firstOrNull()?.key
                if (netKey.isNullOrBlank()) {
                    callback.safeError("HY_PARAM_ERR")
                    return@launch
                }
                // 检查 appkey
                val appKey = config.netKeys?.firstOrNull()?.appKeys?.firstOrNull()?.key
                if (appKey.isNullOrBlank()) {
                    callback.safeError("HY_PARAM_ERR")
                    return@launch
                }
                // 检查 provisioner 地址
                val provisionerAddr = config.provisioner?.unicastAddress
                if (provisionerAddr.isNullOrBlank()) {
                    callback.safeError("HY_PARAM_ERR")
                    return@launch
                }
                // The reply is sent from the provider's completion lambda, not when this call
                // returns.
                MeshAPIProvider().importConfig(config) { success, error ->
                    if (success) {
                        callback.safeSuccess(null)
                    } else {
                        callback.safeError("HY_FAILED", msg = error.name)
                    }
                }
            } catch (_: Exception) {
                callback.safeError("HY_PARAM_ERR")
            }
        }
    }

    fun scanUnProvisionedDevice(callback: WVCallBackContext?) {
        callback?.launch(Dispatchers.IO) {
            val meshAPIProvider = MeshAPIProvider()
            // Each device found is serialised with fastjson and pushed as a WebView event, so the
            // page must listen for the event name below to receive results.
            meshAPIProvider.startScanUnprovisionedDevice(object : ScanProvisioningJSCallback {
                override fun onDeviceFound(device: ScannedDeviceInfo) {
                    val result = JSON.toJSONString(device)
                    // mWebView comes from the WVApiPlugin base class.
                    mWebView.fireEvent(
                        "WV.Event.MeshDeviceJsBridge.scanUnprovisionedDevice",
                        result
                    )
                }

                override fun onScanFailed(error: MeshJSBErrorCode) {
                    callback.safeError("HY_FAILED", msg = error.name)
                }
            })
            // Success is sent as soon as the scan start call returns, before any device is
            // reported. Later devices arrive only as events.
            callback.safeSuccess(null)
        }
    }

    private fun stopScan(callback: WVCallBackContext?) {
        callback?.launch(Dispatchers.IO) {
            // Goes straight to DeviceProvisionHelper rather than through a MeshAPIProvider
            // instance.
            DeviceProvisionHelper.stopScan()
            callback.safeSuccess(null)
        }
    }

    fun startProvision(params: String?, callback: WVCallBackContext?) {
        // 重置默认单播地址
        MeshAddress.DEFAULT_UNICASET_ADDRESS = 1

        callback?.launch(Dispatchers.IO) {
            if (params.isNullOrBlank()) {
                callback.safeError("HY_PARAM_ERR")
                return@launch
            }
            try {
                val provisionDeviceInfo =
                    JSON.parseObject(params, ProvisionDeviceInfo::class.java)
                val meshAPIProvider = MeshAPIProvider()
                meshAPIProvider.startProvision(provisionDeviceInfo,
                    object : ProvisionJSCallback {
                        override fun onProvisionSuccess(provisionedDeviceInfo: ProvisionedDeviceInfo) {
                            // Round-trips through a fastjson string to build the org.json
                            // JSONObject that safeSuccess is given.
                            val result = JSONObject(JSON.toJSONString(provisionedDeviceInfo))
                            callback.safeSuccess(result)
                        }

                        override fun onProvisionFailed(error: MeshJSBErrorCode) {
                            callback.safeError("HY_FAILED", msg = error.name)
                        }
                    })
            } catch (_: Exception) {
                callback.safeError("HY_PARAM_ERR")
            }
        }
    }

    fun connectProxy(callback: WVCallBackContext?) {
        callback?.launch(Dispatchers.IO) {
            val meshAPIProvider = MeshAPIProvider()
            // The page receives no reply until the provider calls one of these two methods.
            meshAPIProvider.connectProxy(object : ProxyConnectJSCallback {
                override fun onConnected() {
                    callback.safeSuccess(null)
                }

                override fun onConnectFailed(error: MeshJSBErrorCode) {
                    callback.safeError("HY_FAILED", msg = error.name)
                }
            })
        }
    }

    fun setOnOff(params: String?, callback: WVCallBackContext?) {
        callback?.launch(Dispatchers.IO) {
            if (params.isNullOrBlank()) {
                callback.safeError("HY_PARAM_ERR")
                return@launch
            }
            try {
                val paramsJson = JSONObject(params)
                // optBoolean defaults to false, so a request with no "on" field turns the light
                // off.
                val on = paramsJson.optBoolean("on")
                // A blank uuid is normalised to null, so the target check below treats it the same
                // as a missing one.
                val uuidStr = paramsJson.optString("uuid").takeIf { it.isNotBlank() }
                // groupAdd is read as a hexadecimal string. For example, "C001" becomes 49153,
                // while a missing field gives "" and then null, as does any non-hex text.
                val groupAdd = paramsJson.optString("groupAdd").toIntOrNull(16)
                // At least one target is required. When both are present, both are passed to the
                // provider unchanged.
                if (uuidStr.isNullOrBlank() && groupAdd == null) {
                    callback.safeError("HY_PARAM_ERR")
                    return@launch
                }

                // 防止操作回调与 disconnectListener 重复响应
                val hasResponded = AtomicBoolean(false)

                // 注册断连监听器，代理断开时立即响应失败
                val disconnectListener = {
                    if (hasResponded.compareAndSet(false, true)) {
                        // The disconnect failure carries no msg, so the page can tell it apart
                        // from a provider error, which includes the code name.
                        callback.safeError("HY_FAILED")
                    }
                }
                // Registered before the operation is sent, so a proxy drop while the command is in
                // flight still produces a reply.
                MeshProxyHelper.addDisconnectListener(disconnectListener)

                val meshAPIProvider = MeshAPIProvider()
                meshAPIProvider.setOnOff(uuidStr, groupAdd, on, object : OperationJSCallback {
                    override fun onOperationSuccess() {
                        if (hasResponded.compareAndSet(false, true)) {
                            // Removing the listener on completion stops it from responding to a
                            // later, unrelated disconnect.
                            MeshProxyHelper.removeDisconnectListener(disconnectListener)
                            callback.safeSuccess(null)
                        }
                    }

                    override fun onOperationFailed(error: MeshJSBErrorCode) {
                        if (hasResponded.compareAndSet(false, true)) {
                            MeshProxyHelper.removeDisconnectListener(disconnectListener)
                            callback.safeError("HY_FAILED", msg = error.name)
                        }
                    }
                })
            } catch (_: Exception) {
                callback.safeError("HY_PARAM_ERR")
            }
        }
    }

    fun setBrightness(params: String?, callback: WVCallBackContext?) {
        // Uses launch without naming a dispatcher, unlike the IO-bound handlers above.
        callback?.launch {
            if (params.isNullOrBlank()) {
                callback.safeError("HY_PARAM_ERR")
                return@launch
            }
            try {
                val paramsJson = JSONObject(params)
                // Read as a string and converted with toInt below. A JSON 50 becomes "50" and then
                // 50, while 50.5 or a missing field throws and ends as HY_PARAM_ERR.
                val brightness = paramsJson.optString("brightness")
                val uuidStr = paramsJson.optString("uuid").takeIf { it.isNotBlank() }
                val groupAdd = paramsJson.optString("groupAdd").toIntOrNull(16)
                if (uuidStr.isNullOrBlank() && groupAdd == null) {
                    callback.safeError("HY_PARAM_ERR")
                    return@launch
                }

                // Same single-reply guard as in setOnOff, shared by the operation callbacks and
                // the disconnect listener.
                val hasResponded = AtomicBoolean(false)
                val disconnectListener = {
                    if (hasResponded.compareAndSet(false, true)) {
                        callback.safeError("HY_FAILED")
                    }
                }
                MeshProxyHelper.addDisconnectListener(disconnectListener)

                val meshAPIProvider = MeshAPIProvider()
                meshAPIProvider.setBrightness(
                    uuidStr,
                    groupAdd,
                    brightness.toInt(),
                    object : OperationJSCallback {
                        override fun onOperationSuccess() {
                            if (hasResponded.compareAndSet(false, true)) {
                                MeshProxyHelper.removeDisconnectListener(disconnectListener)
                                callback.safeSuccess(null)
                            }
                        }

                        override fun onOperationFailed(error: MeshJSBErrorCode) {
                            if (hasResponded.compareAndSet(false, true)) {
                                MeshProxyHelper.removeDisconnectListener(disconnectListener)
                                callback.safeError("HY_FAILED", msg = error.name)
                            }
                        }
                    })
            } catch (_: Exception) {
                callback.safeError("HY_PARAM_ERR")
            }
        }
    }

    fun setColorTemp(params: String?, callback: WVCallBackContext?) {
        callback?.launch {
            if (params.isNullOrBlank()) {
                callback.safeError("HY_PARAM_ERR")
                return@launch
            }
            try {
                val paramsJson = JSONObject(params)
                // Converted with toInt below, so a non-integer or absent value throws and is
                // reported as HY_PARAM_ERR.
                val colorTemp = paramsJson.optString("colorTemp")
                val uuidStr = paramsJson.optString("uuid").takeIf { it.isNotBlank() }
                val groupAdd = paramsJson.optString("groupAdd").toIntOrNull(16)
                if (uuidStr.isNullOrBlank() && groupAdd == null) {
                    callback.safeError("HY_PARAM_ERR")
                    return@launch
                }

                // Same single-reply guard as in setOnOff.
                val hasResponded = AtomicBoolean(false)
                val disconnectListener = {
                    if (hasResponded.compareAndSet(false, true)) {
                        callback.safeError("HY_FAILED")
                    }
                }
                MeshProxyHelper.addDisconnectListener(disconnectListener)

                val meshAPIProvider = MeshAPIProvider()
                meshAPIProvider.setColorTemp(
                    uuidStr,
                    groupAdd,
                    colorTemp.toInt(),
                    object : OperationJSCallback {
                        override fun onOperationSuccess() {
                            if (hasResponded.compareAndSet(false, true)) {
                                MeshProxyHelper.removeDisconnectListener(disconnectListener)
                                callback.safeSuccess(null)
                            }
                        }

                        override fun onOperationFailed(error: MeshJSBErrorCode) {
                            if (hasResponded.compareAndSet(false, true)) {
                                MeshProxyHelper.removeDisconnectListener(disconnectListener)
                                callback.safeError("HY_FAILED", msg = error.name)
                            }
                        }
                    })
            } catch (_: Exception) {
                callback.safeError("HY_PARAM_ERR")
            }
        }
    }

    fun getLightStatus(params: String?, callback: WVCallBackContext?) {
        callback?.launch {
            if (params.isNullOrBlank()) {
                callback.safeError("HY_PARAM_ERR")
                return@launch
            }
            try {
                val paramsJson = JSONObject(params)
                // A missing uuid yields an empty string, which is passed to the provider as is.
                val uuidStr = paramsJson.optString("uuid")
                val meshAPIProvider = MeshAPIProvider()
                meshAPIProvider.getLightStatus(uuidStr, object : LightStatusJSCallback {
                    override fun onStatusGetSuccess(lightStatus: LightStatus) {
                        // The status bean is converted to an org.json object through a fastjson
                        // string before it is returned.
                        callback.safeSuccess(JSONObject(JSON.toJSONString(lightStatus)))
                    }

                    override fun onStatusGetFailed(error: MeshJSBErrorCode) {
                        callback.safeError("HY_FAILED", msg = error.name)
                    }
                })
            } catch (_: Exception) {
                callback.safeError("HY_PARAM_ERR")
            }
        }
    }

    /**
     * 删除 Mesh 网络中的单个节点。
     *
     * @param params JSON 格式，包含 `uuid` 字段（节点 UUID 字符串）
     */
    fun deleteNode(params: String?, callback: WVCallBackContext?) {
        // Unlike the light controls, this handler talks to MXMesh directly rather than through
        // MeshAPIProvider.
        callback?.launch(Dispatchers.IO) {
            if (params.isNullOrBlank()) {
                callback.safeError("HY_PARAM_ERR")
                return@launch
            }
            try {
                val uuidStr = JSONObject(params).optString("uuid")
                // optString never returns null, so this check only rejects a missing or blank
                // uuid.
                if (uuidStr.isNullOrBlank()) {
                    callback.safeError("HY_PARAM_ERR")
                    return@launch
                }
                val node = MXMesh.getNode(uuidStr)
                if (node != null) {
                    // The deletion result is logged. The page gets success only when the SDK
                    // reports a deletion, and HY_FAILED otherwise.
                    val deleted = MXMesh.deleteNode(node)
                    Logger.d("MeshDeviceJsBridge", "deleteNode: uuid=$uuidStr deleted=$deleted")
                    if (deleted) {
                        callback.safeSuccess(null)
                    } else {
                        callback.safeError("HY_FAILED")
                    }
                } else {
                    Logger.d("MeshDeviceJsBridge", "deleteNode: 节点不存在 uuid=$uuidStr")
                    callback.safeSuccess(null)
                }
            } catch (_: Exception) {
                callback.safeError("HY_PARAM_ERR")
            }
        }
    }

    /**
     * 断开连接。
     */
    private fun disconnect(callback: WVCallBackContext?) {
        // Logged before the null check on the callback, so it appears even when no coroutine runs.
        Logger.d("MeshDeviceJsBridge", "disconnect: 断开连接")
        callback?.launch {
            // Success is sent right after disconnect returns, with no wait for a confirmation
            // callback.
            MeshAPIProvider().disconnect()
            callback.safeSuccess(null)
        }
    }

    /**
     * Empty companion object with no members.
     */
    companion object
}
