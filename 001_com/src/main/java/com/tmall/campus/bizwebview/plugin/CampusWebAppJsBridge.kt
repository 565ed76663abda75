/*
 * Answers web page calls by action name. One action hides the loading view of the fragment tagged
 * on the calling web view. The other two change navigation bar visibility or status bar mode on
 * the topmost activity, and only when that activity is a WebViewActivity. Each branch reports
 * success or error through the callback, and unknown actions get an error naming the action.
 */
package com.tmall.campus.bizwebview.plugin

import android.taobao.windvane.jsbridge.WVApiPlugin
import android.taobao.windvane.jsbridge.WVCallBackContext
import android.view.View
import com.tmall.campus.logger.Logger
import com.tmall.campus.utils.ActivityStack
import com.tmall.campus.utils.extensions.safeError
import com.tmall.campus.utils.extensions.safeSuccess
import com.tmall.campus.webview.R
import com.tmall.campus.webview.annotations.Version
import com.tmall.campus.webview.base.BaseWebViewFragment
import com.tmall.campus.webview.base.WebViewActivity
import org.json.JSONObject

@Version(1)
class CampusWebAppJsBridge : WVApiPlugin() {

    override fun execute(
        action: String?,
        params: String?,
        callback: WVCallBackContext?
    ): Boolean {
        Logger.d(PLUGIN_NAME, "execute: $action")
        when (action) {
            ACTION_HIDE_LOADING_VIEW -> {
                // The fragment is found through the R.id.container tag on the web view; if the web
                // view is not a View or the tag is not a BaseWebViewFragment, nothing is hidden
                // but success is still reported.
                val webView = callback?.webview
                (webView as? View)?.getTag(R.id.container)?.let {
                    if (it is BaseWebViewFragment) {
                        // A loadType of "backToSchool" calls hideBackToSchool instead of the
                        // normal hideLoading.
                        if (it.loadType == "backToSchool") {
                            it.hideBackToSchool()
                        } else {
                            it.hideLoading()
                        }

                    }
                }
                callback?.safeSuccess(null as JSONObject?)
            }
            ACTION_SET_NAV_BAR_HIDDEN -> {
                val activity = ActivityStack.getTop()
                if (activity is WebViewActivity) {
                    try {
                        // params must be a JSON object with a boolean "hidden", e.g.
                        // {"hidden":true}; null params become an empty string, which JSONObject
                        // rejects, so the catch reports an error.
                        val hidden = JSONObject(params ?: "").getBoolean(PARAM_HIDDEN)
                        activity.setNaviBarHidden(hidden)
                        callback?.safeSuccess(null as JSONObject?)
                    } catch (e: Exception) {
                        callback?.safeError()
                    }
                } else {
                    callback?.safeError()
                }
            }
            ACTION_SET_STATUS_BAR_MODE -> {
                val activity = ActivityStack.getTop()
                if (activity is WebViewActivity) {
                    try {
                        // Any string under "mode" is passed on unchecked; a missing key or
                        // malformed JSON ends in the catch as an error.
                        val mode = JSONObject(params ?: "").getString(PARAM_MODE)
                        activity.setStatusBarMode(mode)
                        callback?.safeSuccess(null as JSONObject?)
                    } catch (e: Exception) {
                        callback?.safeError()
                    }
                } else {
                    callback?.safeError()
                }
            }
            else -> callback?.safeError("the method: $action is not supported!")
        }
        // true is returned for every action, unsupported ones included, whose failure goes only
        // through the callback.
        return true
    }

    companion object {
        /**
         * Used as the log tag in execute.
         */
        const val PLUGIN_NAME = "CampusWebApp"

        const val ACTION_HIDE_LOADING_VIEW = "hideLoadingView"

        const val PARAM_HIDDEN = "hidden"

        /**自定义状态栏*/
        const val ACTION_SET_STATUS_BAR_MODE = "setStatusBarMode"

        /*状态栏模式*/
        const val PARAM_MODE = "mode"

        /*自定义导航栏*/
        const val ACTION_SET_NAV_BAR_HIDDEN = "setNaviBarHidden"
    }
}
