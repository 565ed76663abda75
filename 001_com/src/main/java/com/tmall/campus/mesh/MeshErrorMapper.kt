/*
 * Translates the mesh SDK's MeshState results into the app's own MeshError values, one case per
 * state, so that MeshProxyHelper can report SDK connection outcomes through the app's error type
 * instead of the SDK enum.
 */
package com.tmall.campus.mesh

import com.belderix.sdk.mesh.bean.MeshState
import com.tmall.campus.mesh.constant.MeshError
import com.tmall.campus.utils.BaseMapper

/**
 * MeshError here also covers success and intermediate provisioning steps, not only failures, so a
 * mapped value is not always an error.
 */
class MeshErrorMapper : BaseMapper<MeshError, MeshState>() {

    /**
     * The index argument is ignored and the result depends only on the state; for example,
     * MeshState.TIME_OUT always yields MeshError.TIME_OUT.
     */
    override fun transform(data: MeshState, index: Int): MeshError {
        // This is used as an expression with no else branch, so the compiler requires a case for
        // every MeshState, and any new SDK state must be added here before the code compiles.
        return when (data) {
            MeshState.UUID_EMPTY -> MeshError.PROVISION_EMPTY_UUID // UUID 为空
            MeshState.NOT_INIT -> MeshError.NOT_INIT // 未初始化
            MeshState.FAIL -> MeshError.FAIL // 失败
            MeshState.SUCCESS -> MeshError.SUCCESS // 成功
            MeshState.TIME_OUT -> MeshError.TIME_OUT // 超时
            MeshState.DISCONNECTED -> MeshError.DISCONNECTED // 连接断开
            // The target constant is spelled DEVICE_NOT_SUPPORT while the source is
            // DEVICE_NOT_SUPPORTED, so keep this pairing intact when renaming either side.
            MeshState.DEVICE_NOT_SUPPORTED -> MeshError.DEVICE_NOT_SUPPORT // 设备不支持
            MeshState.PROVISIONING_UNICAST_ADDRESS_IS_NULL -> MeshError.PROVISIONING_UNICAST_ADDRESS_IS_NULL // 配网过程中，单播地址为空
            MeshState.PROVISIONING_UNICAST_ADDRESS_INVALID -> MeshError.PROVISIONING_UNICAST_ADDRESS_INVALID // 配网过程中，单播地址不合法
            MeshState.PROVISIONING_UNICAST_ADDRESS_USED -> MeshError.PROVISIONING_UNICAST_ADDRESS_USED // 配网过程中，单播地址重复
            MeshState.PROVISIONING_AUTHENTICATION_INPUT_WAITING -> MeshError.PROVISIONING_AUTHENTICATION_INPUT_WAITING // 配网过程中，等待输入认证数据
            MeshState.PROVISIONING_CONFIRMATION_RECEIVED -> MeshError.PROVISIONING_CONFIRMATION_RECEIVED // 配网过程中，确认数据接收
            MeshState.PROVISIONING_RANDOM_RECEIVED -> MeshError.PROVISIONING_RANDOM_RECEIVED // 配网过程中，随机数据接收
            MeshState.PROVISIONING_BIND_APP_KEY_FAILED -> MeshError.PROVISIONING_BIND_APP_KEY_FAILED // 配网过程中，绑定 AppKey 失败
            MeshState.PROVISIONING_CONFIG_COMPOSITION_DATA_FAILED -> MeshError.PROVISIONING_CONFIG_COMPOSITION_DATA_FAILED // 配网过程中，配置组合数据失败
            MeshState.PARAMETER_EMPTY -> MeshError.PARAMETER_EMPTY // 参数为空
            MeshState.NODE_NOT_EXIST -> MeshError.NODE_NOT_EXIST // 节点不存在
            MeshState.ELEMENT_NOT_EXIST -> MeshError.ELEMENT_NOT_EXIST // 节点元素不存在
            MeshState.MODEL_NOT_EXIST -> MeshError.MODEL_NOT_EXIST // 模型不存在
            MeshState.MODEL_NOT_BOUND_APP_KEY -> MeshError.MODEL_NOT_BOUND_APP_KEY // 模型未绑定 AppKey
            MeshState.NET_KEY_NOT_EXIST -> MeshError.NET_KEY_NOT_EXIST // NetKey 不存在
            MeshState.APP_KEY_NOT_EXIST -> MeshError.APP_KEY_NOT_EXIST // AppKey 不存在
            MeshState.NET_KEY_EXIST -> MeshError.NET_KEY_EXIST // NetKey 存在
            MeshState.APP_KEY_EXIST -> MeshError.APP_KEY_EXIST // AppKey 存在

        }
    }
}
