/*
 * Reports a provisioning result: the provisioned device's info, or a MeshJSBErrorCode on failure.
 */
package com.tmall.campus.mesh.plugin

import com.tmall.campus.mesh.bean.ProvisionedDeviceInfo

interface ProvisionJSCallback {
    fun onProvisionSuccess(provisionedDeviceInfo: ProvisionedDeviceInfo)

    fun onProvisionFailed(error: MeshJSBErrorCode)
}
