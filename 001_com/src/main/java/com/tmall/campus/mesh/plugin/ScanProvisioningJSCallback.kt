/*
 * Reports each device found by a provisioning scan, or a MeshJSBErrorCode if scanning fails.
 */
package com.tmall.campus.mesh.plugin

import com.tmall.campus.mesh.bean.ScannedDeviceInfo

interface ScanProvisioningJSCallback {
    fun onDeviceFound(device: ScannedDeviceInfo)

    fun onScanFailed(error: MeshJSBErrorCode)
}
