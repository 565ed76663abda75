/*
 * Finds a mesh proxy node over Bluetooth, connects to it once, and guards both phases with
 * timeouts posted to a main-thread Handler. scanAndConnectProxy wraps the caller's callback and
 * registers it for MXMesh connection-state changes. It then starts a scan filtered to the proxy
 * service UUID and arms a scan timeout. The first scan result cancels that timeout, stops
 * scanning, calls MXMesh.connectProxy and arms a connect timeout. The wrapper clears the connect
 * timeout on every outcome except the connect timeout itself. The scan listener and both runnables
 * live in shared fields, so a new timeout replaces the pending one, and disconnect listeners are
 * told of every DISCONNECTED state.
 */
package com.tmall.campus.mesh

import android.os.Handler
import android.os.Looper
import com.belderix.scanner.MxScan
import com.belderix.scanner.bean.MxBluetoothDevice
import com.belderix.scanner.callback.MxScanListener
import com.belderix.sdk.mesh.MXMesh
import com.belderix.sdk.mesh.bean.MeshState
import com.tmall.campus.logger.Logger
import com.tmall.campus.mesh.constant.MeshError
import com.tmall.campus.mesh.constant.MeshLightStatistics
import java.util.concurrent.CopyOnWriteArrayList

/**
 * 代理节点连接辅助类
 * 
 * 提供代理节点扫描和连接功能，简化连接流程。
 * 
 * 使用示例：
 * ```kotlin
 * MeshProxyHelper.scanAndConnectProxy(object : ProxyConnectCallback {
 *     override fun onConnected() {
 *         // 连接成功，可以开始配网
 *     }
 *     override fun onDisconnected(error: MeshError) {
 *         // 连接失败
 *     }
 * })
 * ```
 */
object MeshProxyHelper {

    private const val TAG = "MeshProxyHelper"

    /** 主线程 Handler，用于超时检测 */
    private val mainHandler = Handler(Looper.getMainLooper())

    /** 错误转换 Mapper */
    private val errorMapper = MeshErrorMapper()

    /** 当前的代理扫描监听器 */
    private var scanProxyListener: MxScanListener? = null

    /** 扫描超时检测 Runnable */
    private var scanTimeoutRunnable: Runnable? = null

    /** 连接超时检测 Runnable */
    private var connectTimeoutRunnable: Runnable? = null

    /** 连接断开监听器 */
    private val disconnectListeners = CopyOnWriteArrayList<() -> Unit>()

    /**
     * 添加连接断开监听器
     * 连接断开时会收到通知
     * @param listener 断开回调
     */
    fun addDisconnectListener(listener: () -> Unit) {
        // The list is a CopyOnWriteArrayList, so listeners may be added or removed while a
        // DISCONNECTED notification is iterating over it; adding the same lambda twice makes it
        // run twice.
        disconnectListeners.add(listener)
    }

    /**
     * 移除连接断开监听器
     * @param listener 之前添加的监听器
     */
    fun removeDisconnectListener(listener: () -> Unit) {
        // Removal matches by equality, so pass the same lambda instance that was added; a newly
        // written but identical lambda will not be removed.
        disconnectListeners.remove(listener)
    }

    /**
     * 扫描并连接代理节点
     * @param callback 连接回调
     */
    fun scanAndConnectProxy(callback: ProxyConnectCallback) {
        // 包装回调，确保 onConnected/onDisconnected 时都清除连接超时
        val wrappedCallback = object : ProxyConnectCallback {
            override fun onConnected() {
                cancelConnectTimeout()
                callback.onConnected()
            }

            override fun onDisconnected(error: MeshError) {
                cancelConnectTimeout()
                callback.onDisconnected(error)
            }

            override fun onScanTimeout() {
                cancelConnectTimeout()
                callback.onScanTimeout()
            }

            // When this runs, the connect runnable has already fired, so nothing is left pending
            // in the handler to remove.
            override fun onConnectTimeout() {
                // 超时时不需要清除
                callback.onConnectTimeout()
            }
        }

        // 注册连接状态回调（传入包装后的回调）
        registerConnectStateCallback(wrappedCallback)

        // 开始扫描并连接
        startScanProxy {
            // 扫描结果回调中启动连接超时
            startConnectTimeout(wrappedCallback)
        }
        // The scan timeout is armed after the scan starts. The scan listener cancels it on the
        // first result; otherwise, after MESH_SCAN_TIME_OUT ms, it stops the scan and calls
        // onScanTimeout.
        startScanTimeout(wrappedCallback)
    }


    /**
     * 启动扫描超时检测
     */
    private fun startScanTimeout(callback: ProxyConnectCallback) {
        // Cancelling first keeps at most one scan-timeout runnable pending in mainHandler.
        cancelScanTimeout()
        scanTimeoutRunnable = Runnable {
            Logger.w(TAG, "代理节点扫描超时，${MeshLightStatistics.MESH_SCAN_TIME_OUT}ms 内未发现设备")
            stopScanProxy()
            callback.onScanTimeout()
        }
        mainHandler.postDelayed(scanTimeoutRunnable!!, MeshLightStatistics.MESH_SCAN_TIME_OUT)
    }

    /**
     * 取消扫描超时检测
     */
    private fun cancelScanTimeout() {
        scanTimeoutRunnable?.let { mainHandler.removeCallbacks(it) }
        scanTimeoutRunnable = null
    }

    /**
     * 启动连接超时检测
     */
    private fun startConnectTimeout(callback: ProxyConnectCallback) {
        // The connect timeout is only armed after a device is found, so it measures time from
        // connectProxy, not from the start of the scan.
        cancelConnectTimeout()
        connectTimeoutRunnable = Runnable {
            // Event 6020 is reported for connect success, disconnect and this timeout alike; the
            // success flag and message strings tell them apart.
            MeshLogger.report("connect",6020, false,"连接断开", "error=连接超时")
            stopScanProxy()
            MXMesh.disConnect()
            callback.onConnectTimeout()
        }
        mainHandler.postDelayed(connectTimeoutRunnable!!, MeshLightStatistics.CONNECT_TIMEOUT_MS)
    }

    /**
     * 取消连接超时检测
     */
    private fun cancelConnectTimeout() {
        connectTimeoutRunnable?.let { mainHandler.removeCallbacks(it) }
        connectTimeoutRunnable = null
    }

    /**
     * 开始扫描代理节点
     * @param onDeviceFound 扫描到设备时的回调（用于启动连接超时）
     */
    private fun startScanProxy(onDeviceFound: (() -> Unit)?) {
        // 扫描开始前检查扫描使用的 NetworkKey ID
        MeshInitHelper.checkScanNetworkKeyId()

        // This flag is local to each scan call and captured by the listener, so only the first
        // result triggers a connection and later results from the same scan are ignored.
        var hasConnected = false

        scanProxyListener?.let { MxScan.removeScanDataListener(it) }
        // 创建扫描监听器
        scanProxyListener = object : MxScanListener {
            override fun onScanResultReceived(mxBluetoothDevice: MxBluetoothDevice) {
                if (hasConnected) return
                hasConnected = true
                
                Logger.d(TAG, "扫描到代理节点:")
                Logger.d(TAG, "  - 名称: ${mxBluetoothDevice.name}")
                Logger.d(TAG, "  - 地址: ${mxBluetoothDevice.address}")
                Logger.d(TAG, "  - UUID: ${mxBluetoothDevice.uuid}")

                // 取消扫描超时检测
                cancelScanTimeout()

                // 停止扫描
                MxScan.stopScan()

                // 连接代理节点
                Logger.d(TAG, "onScanResultReceived: 开始连接代理")
                // The outcome is not returned here; success or loss of the link arrives through
                // the state callback registered in registerConnectStateCallback.
                MXMesh.connectProxy(mxBluetoothDevice.device)

                // 通知扫描到设备，启动连接超时
                onDeviceFound?.invoke()
            }
        }

        // 添加监听器
        MxScan.addScanDataListener(scanProxyListener!!)

        // 仅扫描代理服务 UUID
        MxScan.startScan(listOf(MxScan.SERVICE_MESH_PROXY))
        Logger.d(TAG, "开始扫描代理节点")
    }

    /**
     * 停止扫描代理节点
     */
    fun stopScanProxy() {
        MxScan.stopScan()
        // This removes the stored listener from MxScan and clears the field, so the listener gets
        // no further results.
        scanProxyListener?.let { MxScan.removeScanDataListener(it) }
        scanProxyListener = null
        Logger.d(TAG, "停止扫描代理节点")
    }

    fun registerConnectStateCallback(callback: ProxyConnectCallback) {
        // 监听连接状态回调
        MXMesh.setMeshConnectStateCallback { connectState ->
            when(connectState){
                // onConnected is not called here directly; instead, the callback is handed to
                // MeshUtils.subscribeProxyGroups.
                MeshState.SUCCESS -> {
                    MeshLogger.report("connect",6020, true,"连接成功")
                    // 订阅代理组
                    MeshUtils.subscribeProxyGroups(callback)
                }
                MeshState.DISCONNECTED -> {
                    MeshLogger.report("connect",6020, false,"连接断开")
                    // The caller is notified first, then every registered disconnect listener;
                    // errorMapper turns this state into MeshError.DISCONNECTED.
                    callback.onDisconnected(errorMapper.transform(connectState))
                    // 通知所有断开监听器
                    for (listener in disconnectListeners) {
                        listener.invoke()
                    }
                }
                else -> {
                    Logger.d(TAG, "未处理的连接状态: ${connectState.msg}")
                }
            }
        }
    }

    /**
     * 断开连接
     */
    fun disconnect() {
        MxScan.stopScan()
        MXMesh.disConnect()
    }

    /**
     * 是否已连接
     */
    fun isConnected(): Boolean = MXMesh.isConnected()
}
