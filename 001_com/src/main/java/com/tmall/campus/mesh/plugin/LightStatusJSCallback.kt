/*
 * Reports a light status read: the status, or a MeshJSBErrorCode on failure.
 */
package com.tmall.campus.mesh.plugin

import com.tmall.campus.mesh.bean.LightStatus

interface LightStatusJSCallback {
    fun onStatusGetSuccess(lightStatus: LightStatus)

    fun onStatusGetFailed(error: MeshJSBErrorCode)
}
