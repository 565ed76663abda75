package com.tmall.campus.mesh

import com.tmall.campus.mesh.bean.ProvisionedDeviceInfo
import com.tmall.campus.mesh.constant.MeshError

/**
 * 配网结果回调
 */
interface ProvisionResultCallback {

    /**
     * 配网成功
     *
     * @param provisionedDeviceInfo 已配网成功的设备信息
     */
    fun onSuccess(provisionedDeviceInfo: ProvisionedDeviceInfo)

    /**
     * 配网失败
     *
     * @param error   错误类型
     * @param message 错误信息
     */
    fun onFailed(error: MeshError, message: String)
}
