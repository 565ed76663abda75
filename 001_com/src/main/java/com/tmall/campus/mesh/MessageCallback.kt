/*
 * Receives a device command's outcome: optional response text or a MeshError.
 */
package com.tmall.campus.mesh

import com.tmall.campus.mesh.constant.MeshError

interface MessageCallback {
    fun onSuccess(response: String?)
    fun onFailed(error: MeshError)
}
