/*
 * Turns a server-supplied MeshConfig into a running MXMesh network. initMeshNetwork first copies
 * the keys and the phone address into this object's mutable fields through applyMeshConfig, and
 * stops if the NetworkKey or AppKey is missing. It then serializes the mapped config to JSON and
 * imports it. When the import succeeds, it selects the NetworkKey for both MXMesh and MxScan, sets
 * the provisioner address, and may seed the message sequence from SEQManager on an IO coroutine.
 * Only after that does it register the global callbacks and report success. The fields are
 * process-wide shared state, so each call overwrites them.
 */
package com.tmall.campus.mesh

import android.app.Activity
import com.alibaba.fastjson.JSON
import com.belderix.scanner.MxScan
import com.belderix.sdk.mesh.MXMesh
import com.belderix.sdk.mesh.bean.MeshState
import com.belderix.sdk.nordicmesh.utils.MeshParserUtils
import com.tmall.campus.logger.Logger
import com.tmall.campus.mesh.bean.LocalMeshConfigMapper
import com.tmall.campus.mesh.bean.MeshConfig
import com.tmall.campus.mesh.constant.MeshError
import com.tmall.campus.utils.ActivityLifecycleCallbacks
import com.tmall.campus.utils.AppInfo
import java.util.concurrent.atomic.AtomicBoolean
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch

/**
 * Mesh SDK 初始化与网络配置服务
 * 负责：SDK 初始化、网络配置导入、全局回调注册、SEQ初始化
 */
object MeshInitHelper {

    /**
     * Runs on the IO dispatcher for the sequence fetch. SupervisorJob keeps one failed launch from
     * cancelling the scope, so later initializations can still launch.
     */
    private val scope = CoroutineScope(Dispatchers.IO + SupervisorJob())

    val configMapper: LocalMeshConfigMapper by lazy {
        LocalMeshConfigMapper()
    }

    val errorMapper: MeshErrorMapper by lazy {
        MeshErrorMapper()
    }

    // 从服务端 MeshConfig 解析出的 AppKey、NetworkKey 与手机单播地址
    var currentAppKey: String? = null
    var currentNetworkKey: String? = null
    var phoneUnicastAddress: Int? = null
    private val sdkInitialized = AtomicBoolean(false)

    /**
     * 确保 MXMesh SDK 已完成底层初始化
     */
    fun ensureSdkInit() {
        // compareAndSet lets only the first caller through, even when several threads call at
        // once. The flag is flipped before initMesh runs, so initMesh is called at most once per
        // process.
        if (sdkInitialized.compareAndSet(false, true)) {
            MXMesh.initMesh(AppInfo.application, true)
            Logger.d("MeshInitHelper", "MXMesh SDK 初始化完成")
        }
    }

    /**
     * 初始化Mesh网络配置（主流程入口）
     * 职责：应用服务端配置 → 导入网络配置 → 设置 NetworkKey 与单播地址 → SEQ初始化 → 注册全局回调
     */
    fun initMeshNetwork(serverMeshConfig: MeshConfig?, callback: ((Boolean, MeshError) -> Unit)?) {
        Logger.d(
            "MeshInitHelper",
            "使用服务端传入的 MeshConfig"
        )
        // The fields are overwritten first, so the checks below read values from this config and
        // not from an earlier one. A null config clears all three fields and then fails at the
        // NetworkKey check.
        applyMeshConfig(serverMeshConfig)

        val networkKey = currentNetworkKey
        // A null or empty key ends the call with a specific error, and no import is attempted. The
        // NetworkKey is checked before the AppKey, so a config missing both reports
        // NET_KEY_NOT_EXIST.
        if (networkKey.isNullOrEmpty()) {
            MeshLogger.report(
                "config",
                6010,
                false,
                "导入配置",
                "error=NetworkKey为空"
            )
            callback?.invoke(false, MeshError.NET_KEY_NOT_EXIST)
            return
        }

        val appKey = currentAppKey
        if (appKey.isNullOrEmpty()) {
            MeshLogger.report(
                "config",
                6010,
                false,
                "导入配置",
                "error=AppKey为空"
            )
            callback?.invoke(false, MeshError.APP_KEY_NOT_EXIST)
            return
        }

        // The catch covers building the JSON and starting the import. Failures that the SDK
        // reports arrive instead as a non-SUCCESS state in the lambda.
        try {
            val localMeshConfig = serverMeshConfig?.let { configMapper.transform(it) }
            val jsonString = JSON.toJSONString(localMeshConfig)

            // 导入本地 JSON 到 Mesh 网络
            MXMesh.importMeshNetwork(jsonString) { state ->
                Logger.i("MeshInitHelper", "导入Mesh网络 --> ${state.msg}")

                // Any state other than SUCCESS is turned into a MeshError by errorMapper and
                // passed to the callback in the else branch.
                val success = state == MeshState.SUCCESS
                val reportMeshId = serverMeshConfig?.meshId ?: ""
                MeshLogger.report(
                    "config",
                    6010,
                    success,
                    "导入配置",
                    "meshId=$reportMeshId",
                    "jsonString=${JSON.toJSONString(localMeshConfig) ?: ""}"
                )

                if (success) {
                    // 创建或启用 NetworkKey
                    currentNetworkKey?.let { netKey ->
                        if (MXMesh.getNetworkKey(netKey) == null) {
                            MXMesh.createNetworkKey(netKey) {
                                Logger.d("MeshInitHelper", "创建Mesh网络: ${it.msg}")
                                MXMesh.setUseNetworkKey(netKey)
                                val keyId = MXMesh.getNetworkKeyId( netKey )
                                keyId?.let {
                                    MxScan.setUseNetworkKeyId(it)
                                }
                            }
                        }else{
                            MXMesh.setUseNetworkKey(netKey)
                            val keyId = MXMesh.getNetworkKeyId( netKey )
                            keyId?.let {
                                MxScan.setUseNetworkKeyId(it)
                            }
                        }
                    }

                    // 设置单播地址
                    phoneUnicastAddress?.let {
                        MXMesh.setProvisionerUnicastAddress(it)
                    }
                    Logger.d("MeshInitHelper", "设置手机单播地址: 0x$phoneUnicastAddress")

                    // For example, meshId "123" gives 123L. A non-numeric meshId gives null, which
                    // skips sequence seeding, but initialization still reports success.
                    val meshId: Long? = serverMeshConfig?.meshId?.toLongOrNull()
                    val uniAddr = serverMeshConfig?.provisioner?.unicastAddress
                    if (meshId == null || uniAddr.isNullOrBlank()) {
                        Logger.e(
                            "MeshInitHelper",
                            "meshId 或 uniAddr 为空，跳过 SEQ 初始化"
                        )
                        registerMeshCallbacks()
                        callback?.invoke(true, MeshError.SUCCESS)
                    } else {
                        // Callbacks are registered and success is reported only after the starting
                        // sequence has been set. In this branch the caller's callback runs on an
                        // IO thread.
                        scope.launch {
                            val startSeq = SEQManager.fetchSeqAndInit(meshId, uniAddr)
                            // The Long from SEQManager is narrowed with toInt before it is handed
                            // to the SDK.
                            MXMesh.setMeshMessageSequence(startSeq.toInt())
                            Logger.d(
                                "MeshInitHelper",
                                "初始化 SEQ 完成: startSeq=$startSeq"
                            )
                            registerMeshCallbacks()
                            callback?.invoke(true, MeshError.SUCCESS)
                        }
                    }
                } else {
                    callback?.invoke(false, errorMapper.transform(state))
                }
                // Logged for both outcomes. In the SEQ branch it is logged before the coroutine
                // has finished.
                Logger.d(
                    "MeshInitHelper",
                    "initMeshNetwork: Mesh网络初始化完成"
                )
            }
        } catch (e: Exception) {
            Logger.e("MeshInitHelper", "initMeshNetwork: ${e.message}")
            callback?.invoke(false, MeshError.FAIL)
            MeshLogger.report(
                "config",
                6010,
                false,
                "导入配置",
                "error=${e.message}"
            )
        }
    }

    fun applyMeshConfig(config: MeshConfig?) {
        // Only the first net key and its first app key are used, and any further entries are
        // ignored.
        currentNetworkKey = config?.netKeys?.firstOrNull()?.key
        currentAppKey = config?.netKeys?.firstOrNull()?.appKeys?.firstOrNull()?.key
        // The address is parsed as hex, so "0A01" becomes 2561 and a string that is not valid hex
        // becomes null.
        phoneUnicastAddress = config?.provisioner?.unicastAddress?.toIntOrNull(16)
        // 密钥不写入日志，仅标明是否存在
        Logger.d(
            "MeshInitHelper",
            "已应用服务端MeshConfig networkKey=${if (currentNetworkKey.isNullOrEmpty()) currentNetworkKey else "***"} appKey=${if (currentAppKey.isNullOrEmpty()) currentAppKey else "***"} phoneUnicastAddress=$phoneUnicastAddress"
        )
    }

    /**
     * 注册Mesh全局回调
     */
    fun registerMeshCallbacks() {
        // 收到设备Mesh数据回调
        MXMesh.setReceiveMeshMessageCallback { resultMap ->
            Logger.d(
                "MeshInitHelper",
                "===> 收到Mesh消息，所有字段: ${resultMap.keys}"
            )

            // Only messages that carry both uuid and a ByteArray data payload get their payload
            // logged as hex. All other messages have only their keys logged.
            if (resultMap.containsKey("uuid") && resultMap.containsKey("data")) {
                val byte = resultMap["data"]
                if (byte != null && byte is ByteArray) {
                    Logger.d(
                        "MeshInitHelper",
                        "收到设备数据HEX: ${MeshParserUtils.bytesToHex(byte, false)}"
                    )
                }
            }
        }

        // Mesh消息序列号更新回调
        MXMesh.setMeshMessageSequenceUpdatedCallback(50) { seq ->
            Logger.d("MeshInitHelper", "Mesh消息序列号更新: $seq")
            // Every sequence number the SDK reports through this callback is handed on to
            // SEQManager.
            SEQManager.onSequenceUpdated(seq.toLong())
        }

        // IV Index更新回调
        MXMesh.setIvIndexUpdatedCallback { ivIndex ->
            Logger.d("MeshInitHelper", "IVIndex更新: $ivIndex")
        }

        // 监听目标页面关闭（强制取消连接）
        AppInfo.application.registerActivityLifecycleCallbacks(object : ActivityLifecycleCallbacks() {
            override fun onActivityDestroyed(activity: Activity) {
                val className = activity.javaClass.name
                // The proxy is disconnected only in debug builds, and only for a CampusWebActivity
                // whose url extra contains campus-dormitory-m.
                if ( AppInfo.isDebug ) {
                    if (className.contains("CampusWebActivity")) {
                        val startUrl = activity.intent?.getStringExtra("url")
                        if (startUrl != null && startUrl.contains("campus-dormitory-m")) {
                            Logger.d(
                                "MeshInitHelper",
                                "监听到智能宿舍页面关闭，断开 Mesh 代理节点"
                            )
                            MeshProxyHelper.disconnect()
                        }
                    }
                }
                // Runs for every destroyed activity, whether or not it matched, so this listener
                // handles only the first activity destroyed after it was registered.
                AppInfo.application.unregisterActivityLifecycleCallbacks(this)
            }
        })
    }

    /**
     * Logs the key id that MXMesh derives for the current NetworkKey and changes no state.
     */
    fun checkScanNetworkKeyId() {
        val netKey = currentNetworkKey
        if (netKey.isNullOrEmpty()) {
            Logger.e( "MeshInitHelper", "checkScanNetworkKeyId: currentNetworkKey 为空" )
            return
        }

        val keyId = MXMesh.getNetworkKeyId( netKey )
        // Each key id byte becomes two uppercase hex digits joined by colons, so bytes 0x1A and
        // 0x05 give "1A:05". A null id is logged as "null", and the key itself is always masked.
        val keyIdHex = keyId?.joinToString( ":" ) { "%02X".format( it ) } ?: "null"
        Logger.d( "MeshInitHelper", "checkScanNetworkKeyId: networkKey=*** keyIdHex=$keyIdHex" )
    }
}
