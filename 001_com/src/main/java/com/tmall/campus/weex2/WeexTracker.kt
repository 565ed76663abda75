/*
 * Turns each Weex page lifecycle event into one Logger call under the "Weex" module, naming the
 * event after the matching callback. Success, downgrade and destroy events go to info with the url
 * only; failures and exceptions go to error with the url, error type and message.
 */
package com.tmall.campus.weex2

import com.taobao.android.weex.WeexErrorType
import com.tmall.campus.logger.Logger

object WeexTracker {

    /**
     * Module name passed as the first argument of every log call below.
     */
    const val MODULE = "Weex"
    fun logInitSuccess(url: String?) {
        // Kotlin's toString on a nullable receiver writes "null" for a missing url rather than
        // throwing.
        Logger.info(
            MODULE, "onInitSuccess", *arrayOf(
                url.toString()
            )
        )
    }

    fun logInitFailed(url: String?, errType: WeexErrorType?, errMessage: String?) {
        // Arguments keep a fixed order of url, error type and message, each rendered as "null"
        // when absent.
        Logger.error(
            MODULE, "onInitFailed", *arrayOf(
                url.toString(),
                errType.toString(),
                errMessage.toString()
            )
        )
    }

    fun logDowngrade(url: String?) {
        Logger.info(
            MODULE, "onDowngrade", *arrayOf(
                url.toString()
            )
        )
    }

    fun logRenderSuccess(url: String?) {
        Logger.info(
            MODULE, "onRenderSuccess", *arrayOf(
                url.toString()
            )
        )
    }

    fun logRenderFailed(url: String?, errType: WeexErrorType?, errMessage: String?) {
        Logger.error(
            MODULE, "onRenderFailed", *arrayOf(
                url.toString(),
                errType.toString(),
                errMessage.toString()
            )
        )
    }

    fun logExecuteSuccess(url: String?) {
        Logger.info(
            MODULE, "onExecuteSuccess", *arrayOf(
                url.toString()
            )
        )
    }

    fun logExecuteFailed(url: String?, errType: WeexErrorType?, errMessage: String?) {
        Logger.error(
            MODULE, "onExecuteFailed", *arrayOf(
                url.toString(),
                errType.toString(),
                errMessage.toString()
            )
        )
    }

    fun logScriptException(url: String?, errType: WeexErrorType?, errMessage: String?) {
        Logger.error(
            MODULE, "onScriptException", *arrayOf(
                url.toString(),
                errType.toString(),
                errMessage.toString()
            )
        )
    }

    fun logEngineException(url: String?, errType: WeexErrorType?, errMessage: String?) {
        // Engine exceptions share the error level and argument layout of script exceptions,
        // differing only in the event name.
        Logger.error(
            MODULE, "onEngineException", *arrayOf(
                url.toString(),
                errType.toString(),
                errMessage.toString()
            )
        )
    }

    fun logDestroyed(url: String?) {
        // Logged from onDestroyed before the activity drops its shared instance reference.
        Logger.info(
            MODULE, "onDestroyed", *arrayOf(
                url.toString()
            )
        )
    }
}
