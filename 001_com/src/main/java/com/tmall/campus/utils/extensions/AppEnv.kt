package com.tmall.campus.utils.extensions

/**
 * @description: 运行环境参数
 */
object AppEnv {
    // 线上环境
    const val ONLINE = 0

    // 预发环境
    const val PRE = 1
}
