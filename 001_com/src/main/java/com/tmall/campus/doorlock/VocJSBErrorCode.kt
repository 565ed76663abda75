package com.tmall.campus.doorlock

/**
 * JSB error code of VOC
 */
enum class VocJSBErrorCode {
    /**
     * device not found
     */
    DEVICE_NOT_FOUND,
    /**
     * connect timeout
     */
    CONNECT_TIMEOUT,
    /**
     * connect failed
     */
    CONNECT_FAILED,
    /**
     * unlock failed
     */
    UNLOCK_FAILED,
    /**
     * activate failed
     */
    ACTIVATE_FAILED,
    /**
     * reset failed
     */
    RESET_FAILED,
    /**
     * request battery voltage failed
     */
    BATTERY_FAILED,
    /**
     * device disconnect failed
     */
    DISCONNECT_FAILED,
    /**
     * 任务取消了
     */
    TASK_ABORTED
}
