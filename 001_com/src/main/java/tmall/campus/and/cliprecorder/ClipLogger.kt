/*
 * Routes this module's log lines through Logger under one fixed module tag, passing the point, the
 * stage and any extra arguments in that order at debug, warn or error level.
 */
package tmall.campus.and.cliprecorder

import com.tmall.campus.logger.Logger

/**
 * Clip 模块内部日志出口，统一 module 标签。
 * stage 作为首个参数，与其余参数一起交给 Logger。
 */
internal object ClipLogger {
    private const val MODULE = "clipRecorder"

    fun report(category: String, title: String, vararg args: String) {
        Logger.debug(MODULE, category, title, *args)
    }

    fun reportWarn(category: String, title: String, vararg args: String) {
        Logger.warn(MODULE, category, title, *args)
    }

    fun reportError(category: String, title: String, vararg args: String) {
        Logger.error(MODULE, category, title, *args)
    }

    /**
     * Timing entries are logged at debug level, with the point fixed to "time" and the cost sent
     * as a string.
     */
    fun reportTime(name: String, key: String, costMs: Long) {
        Logger.debug(MODULE, "time", name, key, costMs.toString())
    }
}
