package com.tmall.campus.doorlock.bluetooth

/**
 * sign is the data sign byte passed to build, and commandHex is a complete fixed frame for
 * commands that need no encrypted body.
 */
enum class VocCommandType(val sign: String, val commandHex: String) {
    /**
     * 请求随机数
     */
    REQUEST_RANDOM_NUMBER("0D", "55AAFF0D00000B"),

    /**
     * 建立加密连接
     */
    ENCRYPTED_LINK_ESTABLISH("13", "55AAFF13000011"),

    /**
     * 电池电量
     */
    BATTERY_LEVEL("01", "55AAFF010000FF"),

    /**
     * 开锁
     */
    UNLOCK("0B", ""),

    /**
     * 生成密钥
     */
    GENERATE_KEY("0E", ""),

    /**
     * 激活
     */
    ACTIVATE("06", ""),

    /**
     * 蓝牙重置
     */
    RESET("0C", "55AAFF0C00000A"),

    /**
     * 断开蓝牙以便重连
     */
    DISCONNECT_FOR_RECONNECT("", ""),
    /**
     * These entries have no sign or frame, so they cannot be sent to the lock.
     */
    RECONNECT("", ""),
    DISCONNECT("", ""),
    UNLOCK_FINISH("", ""),
    ACTIVATE_FINISH("", ""),
    RESET_FINISH("", ""),
    BATTERY_FINISH("", "")

}
