/*
 * Turns each call into one text message and forwards it to the com.taobao.tao.log.TLog method of
 * the same level, passing module and point as its first two arguments.
 */
package com.tmall.campus.logger

/**
 * Forwards log events to com.taobao.tao.log.TLog.
 */
object TLog:ILog {
    /**
     * Message shape: "point: P, eventId: N, isSuccess: B, " followed by the joined argument list.
     */
    override fun debug(module: String, point: String, eventId: Int, isSuccess: Boolean, vararg args: String) =
            com.taobao.tao.log.TLog.logd(module,point,"point: ${point}, eventId: $eventId, isSuccess: $isSuccess, ${args2Str(
                    *args
            )}")

    override fun error(module: String, point: String, eventId: Int, isSuccess: Boolean, vararg args: String)
    = com.taobao.tao.log.TLog.loge(module,point,"point: ${point}, eventId: $eventId, isSuccess: $isSuccess, ${args2Str(
            *args
    )}")


    override fun warn(module: String, point: String, eventId: Int, isSuccess: Boolean, vararg args: String)
    = com.taobao.tao.log.TLog.logw(module,point,"point: ${point}, eventId: $eventId, isSuccess: $isSuccess, ${args2Str(
            *args
    )}")

    override fun verbose(module: String, point: String, eventId: Int, isSuccess: Boolean, vararg args: String)
    = com.taobao.tao.log.TLog.logv(module,point,"point: ${point}, eventId: $eventId, isSuccess: $isSuccess, ${args2Str(
            *args
    )}")

    override fun info(module: String, point: String, eventId: Int, isSuccess: Boolean, vararg args: String)
    = com.taobao.tao.log.TLog.logi(module,point,"point: ${point}, eventId: $eventId, isSuccess: $isSuccess, ${args2Str(
            *args
    )}")

    /**
     * Joins args as "argN: value" pairs numbered from 0 and separated by commas. For example,
     * ("a", "b") gives "arg0: a, arg1: b". With no args the result is an empty string, so the
     * message then ends with ", ".
     */
    private fun args2Str(vararg args: String):String {
        var str = ""
        args.forEachIndexed { index, arg ->
            str += "${if (index == 0) "" else ", "}arg$index: $arg"
        }
        return str
    }
}
