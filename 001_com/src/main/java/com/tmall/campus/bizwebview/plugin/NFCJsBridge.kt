/*
 * Lets a web page read a water card's code. It routes to a native NFC page and returns the id that
 * page sends back. readWaterCode starts the route on the main dispatcher and answers the callback
 * from the activity result. The answer is a success with the id, or an error carrying the page's
 * reason code.
 */
package com.tmall.campus.bizwebview.plugin

import android.content.Intent
import android.taobao.windvane.jsbridge.WVApiPlugin
import android.taobao.windvane.jsbridge.WVCallBackContext
import com.didi.drouter.api.DRouter
import com.didi.drouter.router.RouterCallback
import com.tmall.campus.logger.Logger
import com.tmall.campus.utils.extensions.launch
import com.tmall.campus.utils.extensions.safeError
import com.tmall.campus.utils.extensions.safeSuccess
import com.tmall.campus.webview.annotations.Version
import kotlinx.coroutines.Dispatchers

/**
 * Name: NFCJsBridge
 */

@Version(1)
class NFCJsBridge : WVApiPlugin() {

    companion object {
        const val PLUGIN_NAME = "NFCJsBridge"
        const val ACTION_READ_WATER_CARD_CODE = "readWaterCardCode"
    }

    /**
     * Always returns true; unknown actions are answered with an error.
     */
    override fun execute(action: String, params: String, callback: WVCallBackContext?): Boolean {
        when (action) {
            ACTION_READ_WATER_CARD_CODE -> readWaterCode(callback)
            else -> {
                callback?.safeError("the method: $action is not supported!")
            }
        }
        return true
    }


    fun readWaterCode(callback: WVCallBackContext?) {
        callback ?: return
        callback.launch(Dispatchers.Main) {
            try {
                DRouter.build("/nfc/readWaterCardCode")
                    .start(context, object : RouterCallback.ActivityCallback() {
                        override fun onActivityResult(resultCode: Int, data: Intent?) {
                            val result = data?.getStringExtra("id")
                            // reason falls back to -1 both when there is no result Intent and when
                            // the Intent lacks the reason extra.
                            val reason = data?.getIntExtra("reason" , -1) ?: -1
                            // A missing or blank id gives an error whose code is the reason as
                            // text. For example, reason 3 yields code "3", and no Intent yields
                            // "-1".
                            if (result.isNullOrBlank()) {
                                callback.safeError("HY_FAILED", code = reason.toString())
                                return
                            }
                            callback.safeSuccess(result)
                        }
                    })
            } catch (e: Exception) {
                Logger.e(PLUGIN_NAME, e.message.toString())
                callback.safeError("HY_FAILED")
            }
        }
    }

}
