/*
 * Proxy connection listener: connected, disconnected with a MeshError, or scan or connect timeout.
 */
package com.tmall.campus.mesh

import com.tmall.campus.mesh.constant.MeshError

// 代理节点连接回调
interface ProxyConnectCallback {
    fun onConnected()
    fun onDisconnected(error: MeshError)
    fun onScanTimeout()
    fun onConnectTimeout()
}
