/*
 * A web-page bridge plugin that handles one action, which opens an input route with parameters
 * parsed from JSON. execute dispatches on the action name, reports unknown actions through the
 * callback's error, and always returns true. openInput runs on the main dispatcher and parses
 * params into BillParams. It rejects a missing object or an empty mode, then passes the context,
 * route, callback and parsed params to WVCallbackManager.openUriForResult.
 */
package com.tmall.campus.bill.plugin

import android.taobao.windvane.jsbridge.WVApiPlugin
import android.taobao.windvane.jsbridge.WVCallBackContext
import com.alibaba.fastjson.JSON
import com.didi.drouter.api.DRouter
import com.tmall.campus.bill.bean.BillParams
import com.tmall.campus.route.INavigator
import com.tmall.campus.route.WVCallbackManager
import com.tmall.campus.utils.extensions.launch
import com.tmall.campus.utils.extensions.safeError
import com.tmall.campus.webview.annotations.Version
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job

@Version(1)
class AIBookkeeping : WVApiPlugin() {

    companion object {
        const val ACTION_OPEN_INPUT = "openInput"
    }

    private val navigator by lazy {
        DRouter.build(INavigator::class.java).service as INavigator
    }

    override fun execute(action: String?, params: String?, callback: WVCallBackContext?): Boolean {
        when (action) {
            ACTION_OPEN_INPUT -> openInput(params, callback)
            else -> callback?.safeError("the method: $action is not supported!")
        }
        // Returns true even for unsupported actions, whose error has already been sent through the
        // callback.
        return true
    }

    fun openInput(params: String?, callback: WVCallBackContext?): Job? {
        // With a null callback nothing is launched, null is returned, and no error is reported.
        return callback?.launch(Dispatchers.Main) {
            try {
                val billParams = JSON.parseObject(params, BillParams::class.java)
                if (billParams == null) {
                    callback.safeError("invalid params!")
                    return@launch
                }
                if (billParams.mode.isNullOrEmpty()) {
                    callback.safeError("invalid params!")
                    return@launch
                }
                // The context is null when the callback has no webview, and it is passed on
                // unchanged.
                val context = callback.getWebview()?.context
                WVCallbackManager.openUriForResult(
                    context,
                    "aiBookkeeping/input",
                    callback,
                    "bill_params" to billParams
                )
            } catch (e: Exception) {
                // Malformed JSON or a failure while opening the route ends here, and the exception
                // message is sent back as the error.
                callback.safeError(e.message)
            }
        }
    }
}
