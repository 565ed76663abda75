/*
 * Error kinds, each paired with a Chinese message shown to the user; handlers pass them to
 * onErrorRecord or read message when notifying callbacks.
 */
package com.tmall.campus.doorlock

enum class VOCError(val message: String) {
    UNKNOWN("服务异常"),
    DEVICE_NOT_SUPPORT("该设备不支持蓝牙~"),
    BLUETOOTH_DISABLED("蓝牙功能未开启哦~"),
    DEVICE_NOT_FOUND("未找到目标门锁"),
    SERVICE_NOT_FOUND("蓝牙服务暂不可用~"),
    /**
     * Several entries share one message, so SERVICE_NOT_FOUND, CHARACTERISTIC_NOT_FOUND and
     * ENABLE_NOTIFICATION_FAILED cannot be told apart by message alone.
     */
    CHARACTERISTIC_NOT_FOUND("蓝牙服务暂不可用~"),
    ENABLE_NOTIFICATION_FAILED("蓝牙服务暂不可用~"),
    EMPTY_MAC_ADDRESS("参数错误，mac地址为空"),
    EMPTY_ACTIVATION_KEY("参数错误，激活密钥为空"),
    UNSUPPORTED_COMMAND("不支持的通信命令"),
    COMMUNICATION_TIMEOUT("门锁连接超时"),
    ESTABLISH_ENCRYPT_LINK_FAILED("加密链路建立失败"),
    ACTIVATE_FAILED("门锁激活失败"),
    UNLOCK_FAILED("开锁失败"),
    REQUEST_BATTERY_FAILED("读取电量失败"),
    EMPTY_BATTERY("电量为空"),
    SCAN_TIMEOUT("扫描超时，未发现门锁"),
    JOB_IS_RUNNING("任务执行中，请稍等"),
    CONNECT_TIMEOUT("门锁连接超时"),
    CONNECT_FAILED("蓝牙连接失败"),
    TASK_ABORTED("新任务到来，取消该任务")
}
