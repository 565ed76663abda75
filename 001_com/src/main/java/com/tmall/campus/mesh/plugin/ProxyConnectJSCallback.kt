/*
 * Reports whether a proxy connection was made, or its MeshJSBErrorCode when it failed.
 */
package com.tmall.campus.mesh.plugin

interface ProxyConnectJSCallback {
    fun onConnected()

    fun onConnectFailed(error: MeshJSBErrorCode)
}
