/*
 * Lets web pages open the customer-service chat and read the unread customer-service message count
 * through a WindVane plugin. execute routes the two actions. createConversation parses the page's
 * JSON parameters into routing extras and starts the chat page through DRouter on the main
 * dispatcher. It replies once the router reports whether the activity started. A tip dialog shown
 * when the chat page returns is guarded by a KVPreferences flag that is kept between calls.
 */
package com.tmall.campus.bizwebview.plugin

import android.content.Intent
import android.taobao.windvane.jsbridge.WVApiPlugin
import android.taobao.windvane.jsbridge.WVCallBackContext
import android.text.Html
import com.alibaba.fastjson.JSON
import com.didi.drouter.api.DRouter
import com.didi.drouter.router.Result
import com.didi.drouter.router.RouterCallback
import com.tmall.campus.logger.Logger
import com.tmall.campus.messager.Messager
import com.tmall.campus.messager.service.api.OrderResponses
import com.tmall.campus.ui.R
import com.tmall.campus.ui.widget.dialog.showAlertDialog
import com.tmall.campus.utils.extensions.launch
import com.tmall.campus.utils.extensions.safeError
import com.tmall.campus.utils.extensions.safeSuccess
import com.tmall.campus.utils.kv.KVPreferences
import com.tmall.campus.webview.annotations.Version
import java.util.HashMap
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.Dispatchers
import org.json.JSONObject

/**
 * Name: MessageJsBridge
 */
@Version(1)
class MessageJsBridge: WVApiPlugin() {

    companion object {
        const val ACTION_GET_CUSTOMER_SERVER_RED_POINT = "getCustomerServerRedPoint"
        const val ACTION_CREATE_CONVERSATION = "createConversation"
        const val KEY_FIND_MESSAGE_TIP_SHOWED = "findMessageTipShowed"
        const val PLUGIN_NAME = "MessageJsBridge"
        const val KEY_RECEIVER_ID = "receiverId"
    }

    /**
     * Always returns true; unknown actions get an error callback instead of being handed back to
     * the framework.
     */
    override fun execute(action: String?, params: String?, callback: WVCallBackContext?): Boolean {
        when(action){
            ACTION_CREATE_CONVERSATION -> createConversation(params, callback)
            ACTION_GET_CUSTOMER_SERVER_RED_POINT -> getCustomerServerRedPoint(params, callback)
            else -> callback?.safeError("the method: $action is not supported!")
        }
        return true
    }

    /**
     * params must be non-empty but is not used beyond that check. The reply is the current unread
     * count, or 0 when that value is null. The method returns null only when there is no callback,
     * and Unit otherwise.
     */
    fun getCustomerServerRedPoint(params: String?, callback: WVCallBackContext?): Unit? {
        if (params.isNullOrEmpty()) {
            callback ?: return null
            callback.safeError(null)
            return Unit
        }
        callback ?: return null
        try {
            callback.safeSuccess(Messager.unReadCustomerServiceMessageCount.value ?: 0)
        } catch (e: Exception) {
            e.printStackTrace()
            Logger.d(PLUGIN_NAME, "getCustomerServerRedPoint: error $params")
            callback.safeError("HY_PARAM_ERR")
        }
        return Unit
    }

    fun createConversation(params: String?, callback: WVCallBackContext?): Any? {
        if (params.isNullOrEmpty()) {
            callback ?: return null
            callback.safeError(null)
            return Unit
        }
        return try {
            Logger.d(PLUGIN_NAME, "createConversation: $params")
            // Expects bizType, receiverId and an extension object. A missing key makes org.json
            // throw JSONException, which the catch below turns into HY_PARAM_ERR.
            val json = JSONObject(params)
            val bizType = json.getString("bizType")
            val uid = json.getString(KEY_RECEIVER_ID)
            val extension = json.getJSONObject("extension")
            val map = HashMap<String, String>()

            // Holds the optional order. It stays null when the extension has no order key, and
            // that null is then passed as the order extra.
            val order = Ref.ObjectRef<OrderResponses>()

            // The order entry is parsed with fastjson into OrderResponses, and every other entry
            // is copied as a string. For example, an extension with keys order and shopId "12"
            // yields a parsed order and the map {shopId=12}.
            extension.keys().forEach { key ->
                if (key == "order") {
                    order.element =
                        JSON.parseObject(extension.getString(key), OrderResponses::class.java)
                } else {
                    map[key] = extension.getString(key)
                }
            }

            // Routing starts an activity, so it runs on Dispatchers.Main. When callback is null,
            // nothing is routed and the method returns null.
            callback?.launch(Dispatchers.Main) {
                DRouter.build("/chat/customerServiceDetails")
                    .putExtra("uid", uid)
                    .putExtra("bizType", bizType)
                    .putExtra("extension", map)
                    .putExtra("needDecode", false)
                    .putExtra("order", order.element)
                    .start(context, object : RouterCallback.ActivityCallback() {
                        // Shows the "find message" tip only the first time the chat page returns
                        override fun onActivityResult(resultCode: Int, data: Intent?) {
                            if (!KVPreferences.get(KEY_FIND_MESSAGE_TIP_SHOWED, false)) {
                                val spanned = Html.fromHtml(
                                    context.getString(R.string.find_message_tip),
                                    Html.FROM_HTML_MODE_COMPACT
                                )
                                showAlertDialog(
                                    context, context.getString(R.string.find_message_title),
                                    spanned,
                                    context.getString(R.string.real_education_known),
                                    null
                                )
                                // The flag is set only after the dialog has been shown, so every
                                // later return from the chat page skips it.
                                KVPreferences.put(KEY_FIND_MESSAGE_TIP_SHOWED, true)
                            }
                        }

                        // The page's reply depends only on whether the activity was started, not
                        // on anything the chat page later returns.
                        override fun onResult(result: Result) {
                            if (result.isActivityStarted) {
                                callback.safeSuccess("HY_SUCCESS")
                            } else {
                                callback.safeError("HY_FAILED")
                            }
                        }
                    })
            }
        } catch (e: Exception) {
            // Logs the raw params so bad input can be traced, then reports HY_PARAM_ERR when a
            // callback exists.
            e.printStackTrace()
            Logger.d(PLUGIN_NAME, "createConversation: error $params")
            callback ?: return null
            callback.safeError("HY_PARAM_ERR")
            Unit
        }
    }

}
