/*
 * Reports whether a mesh operation succeeded, or its MeshJSBErrorCode when it failed.
 */
package com.tmall.campus.mesh.plugin

interface OperationJSCallback {
    fun onOperationSuccess()

    fun onOperationFailed(error: MeshJSBErrorCode)
}
