/*
 * Forwards widget log points to Logger under the Widget module name, at info level for report and
 * at error level for reportError.
 */
package com.tmall.campus.community.widget

import com.tmall.campus.logger.Logger

/**
 * @description 小组件专用Logger
 *
 */
object WidgetLogger {

    internal const val MODULE = "Widget"

    fun report(point: String, vararg args: String) {
        Logger.info(MODULE, point, *args)
    }

    fun reportError(point: String, vararg args: String) {
        Logger.error(MODULE, point, *args)
    }
}
