/*
 * Lets a web page show a CampusCardDialog. The receivedCard action goes to a handler that parses
 * the JSON params into CardInfo with fastjson, shows the dialog on the hosting AppCompatActivity
 * and then reports success; any other action gets an error.
 */
package com.tmall.campus.bizwebview.plugin

import android.taobao.windvane.jsbridge.WVApiPlugin
import android.taobao.windvane.jsbridge.WVCallBackContext
import androidx.appcompat.app.AppCompatActivity
import com.alibaba.fastjson.JSON
import com.tmall.campus.ui.bean.CardInfo
import com.tmall.campus.ui.widget.dialog.CampusCardDialog
import com.tmall.campus.utils.extensions.safeError
import com.tmall.campus.utils.extensions.safeSuccess
import com.tmall.campus.webview.annotations.Version
import org.json.JSONObject

/**
 * @SEE [com.tmall.campus.ui.widget.dialog.CampusCardDialog]
 *
 * @version 1
 */
@Version(1)
class ReceivedCardJsBridge : WVApiPlugin() {

    companion object {
        const val PLUGIN_NAME = "ReceivedCardJsBridge"
        const val ACTION_RECEIVED_CARD = "receivedCard"
    }

    /**
     * Both branches fall through to return true, so unsupported actions are reported only through
     * the callback error.
     */
    override fun execute(action: String?, params: String?, callback: WVCallBackContext?): Boolean {
        when (action) {
            ACTION_RECEIVED_CARD -> {
                receivedCard(params, callback)
            }

            else -> {
                callback?.safeError("the method: $action is not supported!")
            }
        }
        return true
    }

    fun receivedCard(params: String?, callback: WVCallBackContext?) {
        try {
            if (params.isNullOrEmpty()) {
                callback?.safeError("HY_PARAM_ERR")
                return
            }
            val activity = callback?.webview?.context as? AppCompatActivity
            // Parsing comes before the activity check, so malformed JSON is caught below and
            // reported as an error even when no activity is available.
            val cardInfo = JSON.parseObject(params, CardInfo::class.java)
            if (activity != null) {
                val dialog = CampusCardDialog.newInstance(activity, cardInfo)
                dialog.show()
                // The null is cast to JSONObject? to choose which safeSuccess overload receives
                // it, sending success with no data.
                callback.safeSuccess(null as JSONObject?)
            } else {
                callback?.safeError("activity is null")
            }
        } catch (e: Exception) {
            e.printStackTrace()
            callback?.safeError(e.message)
        }
    }
}
