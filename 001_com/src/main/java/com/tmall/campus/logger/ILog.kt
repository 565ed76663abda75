package com.tmall.campus.logger

/**
 * 日志接口
 */
interface ILog {
    /**
     * debug级别日志
     */
    fun debug(module: String, point: String, eventId: Int, isSuccess: Boolean,
              vararg args: String)

    /**
     * info级别日志
     */
    fun info(module: String, point: String, eventId: Int, isSuccess: Boolean,
             vararg args: String)

    /**
     * warn级别日志
     */
    fun warn(module: String, point: String, eventId: Int, isSuccess: Boolean, 
             vararg args: String)

    /**
     * error级别日志
     */
    fun error(module: String, point: String, eventId: Int, isSuccess: Boolean, 
              vararg args: String)

    /**
     * verbose级别日志
     */
    fun verbose(module: String, point: String, eventId: Int, isSuccess: Boolean, 
                vararg args: String)
}
