/*
 * Connects web-page calls to a door-lock helper through the WindVane JS bridge. execute picks a
 * handler by action name. Each handler takes a context from the callback's webview, runs its work
 * inside context.launch, parses the JSON parameter into JSBParams with fastjson, and creates a new
 * VocLockHelperV2 for that single call. The helper's callback interface is then mapped back to the
 * page through safeSuccess or safeError. No state is kept between calls.
 */
package com.tmall.campus.bizwebview.plugin

import android.taobao.windvane.jsbridge.WVApiPlugin
import android.taobao.windvane.jsbridge.WVCallBackContext
import android.util.Log
import com.alibaba.fastjson.JSON
import com.tmall.campus.doorlock.ActivateCallback
import com.tmall.campus.doorlock.ActivateResult
import com.tmall.campus.doorlock.BatteryCallback
import com.tmall.campus.doorlock.DisconnectCallback
import com.tmall.campus.doorlock.JSBParams
import com.tmall.campus.doorlock.ResetCallback
import com.tmall.campus.doorlock.UnlockCallback
import com.tmall.campus.doorlock.VocLockHelperV2
import com.tmall.campus.utils.extensions.launch
import com.tmall.campus.utils.extensions.safeError
import com.tmall.campus.utils.extensions.safeSuccess
import com.tmall.campus.webview.annotations.Version
import org.json.JSONObject

@Version(1)
class VocLockBridge : WVApiPlugin() {

    /**
     * The action names here are matched in execute; RESULT_KEY and RESULT_BATTERY are the keys
     * used in success payloads. ACTION_BATTERY and RESULT_BATTERY hold the same text but have
     * different roles: one selects a handler, the other names a field in the reply.
     */
    companion object {
        const val PLUGIN_NAME = "VocLockJsBridge"
        const val ACTION_ACTIVATE = "activate"  //微聊激活
        const val RESULT_KEY = "activationKey" // 微聊激活返回值key
        const val ACTION_UNLOCK = "unlock"   //微聊开门
        const val ACTION_BATTERY = "battery"  //微聊电量
        const val RESULT_BATTERY = "battery"
        const val ACTION_RESET = "reset"  //重置
        const val ACTION_DISCONNECT = "disconnect"   //断开
    }

    /**
     * Returns true for every action, including unknown ones, so the reply always comes through the
     * callback. A null action matches no branch and goes to the else branch, which sends the error
     * "the method: null is not supported!".
     */
    override fun execute(action: String?, param: String?, callback: WVCallBackContext?): Boolean {
        Log.d(PLUGIN_NAME, "execute: action: $action")
        when (action) {
            ACTION_UNLOCK -> {
                unlock(param, callback)
            }
            ACTION_ACTIVATE -> {
                activate(param, callback)
            }
            ACTION_BATTERY -> {
                battery(param, callback)
            }
            ACTION_RESET -> {
                reset(param, callback)
            }
            ACTION_DISCONNECT -> {
                disconnect(callback)
            }

            else -> callback?.safeError("the method: $action is not supported!")
        }
        return true
    }

    /**
     * 微聊开门
     */
    fun unlock(param: String?, callback: WVCallBackContext?) {
        // With no callback, webview or context, the call returns without sending any reply to the
        // page.
        val context = callback?.webview?.context ?: return
        context.launch {
            // A null or blank parameter is rejected with "HY_PARAM_ERR" before any parsing or
            // helper work.
            if (param.isNullOrBlank()) {
                callback?.safeError("HY_PARAM_ERR")
            } else {
                try {
                    // Malformed JSON throws here, and a null parse result makes the `!!` below
                    // throw NullPointerException. Both are caught by the catch block and reported
                    // with the exception message.
                    val jsbParams = JSON.parseObject(param, JSBParams::class.java)
                    // A fresh helper is created for each request, so no connection object is
                    // reused across bridge calls.
                    val helper = VocLockHelperV2()
                    helper.unlock(
                        context,
                        jsbParams!!,
                        object : UnlockCallback {
                            override fun onUnlockSuccess() {
                                // Success carries no payload, so the page only learns that the
                                // unlock finished.
                                callback?.safeSuccess(null as JSONObject?)
                            }

                            override fun onUnlockFailed(code: String?, message: String?) {
                                // An error is sent only when message is non-null. The message text
                                // itself is not passed on; only the helper's code goes through, as
                                // the third argument alongside "HY_FAILED".
                                message?.let { callback?.safeError("HY_FAILED", null, code) }
                            }
                        }
                    )

                } catch (e: Exception) {
                    // Covers exceptions thrown while parsing or while starting the helper call,
                    // reporting e.message as the error.
                    callback?.safeError(e.message)
                }
            }

        }
    }

    /**
     * 微聊激活
     */
    fun activate(param: String?, callback: WVCallBackContext?) {
        val context = callback?.webview?.context ?: return
        context.launch {
            if (param.isNullOrBlank()) {
                callback?.safeError("HY_PARAM_ERR")
            } else {
                try {
                    val jsbParams = JSON.parseObject(param, JSBParams::class.java)
                    val helper = VocLockHelperV2()
                    helper.activate(context, jsbParams!!, object : ActivateCallback {
                        override fun onActivateSuccess(result: ActivateResult?) {
                            // For example, an activationKey of "k1" gives {"activationKey":"k1"}.
                            // A null result or a null key gives an empty object, which is still
                            // reported as success.
                            val resultObject = JSONObject()
                            result?.activationKey?.let {
                                //可获取激活码
                                resultObject.put(RESULT_KEY, it)
                            }
                            callback?.safeSuccess(resultObject)
                        }

                        override fun onActivateFailed(code: String?, message: String?) {
                            message?.let { callback?.safeError("HY_FAILED", null, code) }
                        }
                    })

                } catch (e: Exception) {
                    callback?.safeError(e.message)
                }
            }

        }


    }

    /**
     * 微聊电量
     */
    fun battery(param: String?, callback: WVCallBackContext?) {
        val context = callback?.webview?.context ?: return
        context.launch {
            if (param.isNullOrBlank()) {
                callback?.safeError("HY_PARAM_ERR")
            } else {
                try {
                    val jsbParams = JSON.parseObject(param, JSBParams::class.java)
                    val helper = VocLockHelperV2()
                    helper.battery(context, jsbParams!!, object : BatteryCallback {
                        // The battery value is passed on as the string the helper returns. For
                        // example, "80" becomes {"battery":"80"}. A null result gives an empty
                        // object.
                        override fun onBatterySuccess(result: String?) {
                            val resultObject = JSONObject()
                            result?.let {
                                resultObject.put(RESULT_BATTERY, it)
                            }
                            callback?.safeSuccess(resultObject)
                        }

                        override fun onBatteryFailed(code: String?, message: String?) {
                            message?.let { callback?.safeError("HY_FAILED", null, code) }
                        }
                    })

                } catch (e: Exception) {
                    callback?.safeError(e.message)
                }
            }

        }

    }

    /**
     * 微聊重置
     */
    fun reset(params: String?, callback: WVCallBackContext?) {
        val context = callback?.webview?.context ?: return
        context.launch {
            if (params.isNullOrBlank()) {
                callback?.safeError("HY_PARAM_ERR")
            } else {
                try {
                    // Follows the same validation and parsing flow as unlock, reading the
                    // parameter named params.
                    val jsbParams = JSON.parseObject(params, JSBParams::class.java)
                    val helper = VocLockHelperV2()
                    helper.reset(
                        context,
                        jsbParams!!,
                        object : ResetCallback {
                            override fun onResetSuccess() {
                                callback?.safeSuccess(null as JSONObject?)
                            }

                            override fun onResetFailed(code: String?, message: String?) {
                                message?.let { callback?.safeError("HY_FAILED", null, code) }
                            }
                        }
                    )

                } catch (e: Exception) {
                    callback?.safeError(e.message)
                }
            }

        }
    }

    /**
     * 断开
     */
    private fun disconnect(callback: WVCallBackContext?) {
        // Takes no parameters and calls disconnectAll on a new helper instance, so the parse and
        // blank checks used by the other actions do not apply.
        val context = callback?.webview?.context ?: return
        context.launch {
            val helper = VocLockHelperV2()
            helper.disconnectAll(object : DisconnectCallback {
                override fun onDisconnectSuccess() {
                    callback?.safeSuccess(null as JSONObject?)
                }

                override fun onDisconnectFailed() {
                    // The failure callback supplies no code of its own, so the fixed code
                    // "DISCONNECT_FAILED" is sent together with "HY_FAILED".
                    callback?.safeError("HY_FAILED", code = "DISCONNECT_FAILED")
                }
            })
        }
    }

}
