/*
 * Outcome codes that the mesh callbacks in this package pass to their failure methods, with
 * SUCCESS in the same type as the errors.
 */
package com.tmall.campus.mesh.plugin

enum class MeshJSBErrorCode {
    SUCCESS,//成功
    CONFIG_IMPORT_FAILED,//配置文件导入失败
    DEVICE_NOT_SUPPORT,//设备不支持
    BLUETOOTH_DISABLED,//蓝牙关闭
    PROVISIONING_DEVICE_NOT_FOUND,//待配网设备未找到
    PROVISIONING_FAILED,//配网失败
    PROVISIONED_DEVICE_NOT_FOUND,//已配网设备未找到
    PROXY_DISCONNECTED,//P节点断开连接
    PROXY_CONNECT_FAILED,//P节点连接失败
    OPERATION_FAILED,//操作失败
    OPERATION_TIMEOUT,//操作超时
    LOCATION_PERMISSION_DENIED,//定位权限未打开
    LOCATION_SERVICE_DISABLED,//定位服务未打开
}
