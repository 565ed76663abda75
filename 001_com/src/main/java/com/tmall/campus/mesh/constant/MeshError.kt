/*
 * Lists the outcomes the mesh code can report, each enum constant carrying a fixed user-facing
 * message string. The list mixes failures with progress and success states such as SUCCESS,
 * CONNECTING and CONNECTED, so a value of this type does not by itself mean an error.
 */
package com.tmall.campus.mesh.constant

/**
 * message is read-only and fixed per constant. Inserting a new constant in the middle shifts the
 * ordinal and compareTo order of every constant after it.
 */
enum class MeshError(val message: String) {
    UNKNOWN("服务异常"),
    DEVICE_NOT_SUPPORT("该设备不支持蓝牙"),
    BLUETOOTH_DISABLED("蓝牙功能未开启哦"),
    PROVISIONED_DEVICE_NOT_FOUND("未找到代理节点"),
    PROVISION_EMPTY_UUID("参数错误，UUID为空"),
    NOT_INIT("Mesh Sdk没有初始化"),
    FAIL("通常错误，失败"),
    TIME_OUT("操作超时"),
    SUCCESS("操作成功"),
    CONNECTING("连接中"),
    CONNECTED("蓝牙已连接"),
    DISCOVERED_SERVICE("已发现服务"),
    DISCONNECTED("连接已断开"),
    DEVICE_BONDED("设备已绑定"),
    PROVISIONING_DEVICE_NOT_FOUND("未找到未配网设备"),
    PROVISIONING_GET_DEVICE_FAILED("获取设备BluetoothDevice对象失败"),
    PROVISIONING_UNICAST_ADDRESS_IS_NULL("单播地址为空"),
    PROVISIONING_UNICAST_ADDRESS_INVALID("单播地址范围不正确"),
    PROVISIONING_UNICAST_ADDRESS_USED("单播地址已经被占用"),
    PROVISIONING_AUTHENTICATION_INPUT_WAITING("等待输入验证"),
    PROVISIONING_CONFIRMATION_RECEIVED("收到设备确认认证"),
    PROVISIONING_RANDOM_RECEIVED("received device random authentication"),
    PROVISIONING_BIND_APP_KEY_FAILED("绑定App Key失败"),
    PROVISIONING_CONFIG_COMPOSITION_DATA_FAILED("composition date 配置失败"),
    DEVICE_EMPTY("蓝牙设备为空"),
    PARAMETER_EMPTY("输入参数为空"),
    NODE_NOT_EXIST("节点不存在"),
    ELEMENT_NOT_EXIST("元素不存在"),
    MODEL_NOT_EXIST("模型不存在"),
    MODEL_NOT_BOUND_APP_KEY("模型未绑定到APP KEY"),
    NET_KEY_NOT_EXIST("Net Key不存在"),
    APP_KEY_NOT_EXIST("App Key不存在"),
    NET_KEY_EXIST("Net Key 已经存在了"),
    APP_KEY_EXIST("App Key 已经存在了")
}
