package com.tmall.campus.mesh

import com.tmall.campus.mesh.bean.ScannedDeviceInfo
import com.tmall.campus.mesh.constant.MeshError

/**
 * 扫描未配网设备回调
 */
interface ScanUnProvisionCallback {

    /**
     * 扫描到设备时的回调
     *
     * @param device 设备信息
     */
    fun onDeviceFound(device: ScannedDeviceInfo)

    /**
     * 扫描失败回调
     *
     * @param error 错误类型
     */
    fun onScanFailed(error: MeshError)
}
