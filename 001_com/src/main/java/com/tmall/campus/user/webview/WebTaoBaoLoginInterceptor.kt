/*
 * Decides whether a WebView URL needs a Taobao login and, if so, starts the app's full login,
 * optionally reloading the URL once it succeeds. A URL matches if it contains any substring from a
 * configured list, which is loaded on first use and replaced whenever that config key changes.
 * Otherwise the member SDK's OAuth service is asked whether the URL is a Taobao login page.
 * handleTaoBaoLogin returns true when it took over the navigation.
 */
package com.tmall.campus.user.webview

import android.app.Activity
import android.taobao.windvane.webview.IWVWebView
import androidx.appcompat.app.AppCompatActivity
import com.ali.user.open.core.AliMemberSDK
import com.ali.user.open.oauth.OauthService
import com.alibaba.fastjson.JSON
import com.tmall.campus.configcenter.ConfigUtils
import com.tmall.campus.configcenter.Configuration
import com.tmall.campus.configcenter.IConfigListener
import com.tmall.campus.logger.Logger
import com.tmall.campus.user.UserCallback
import com.tmall.campus.user.UserCenter
import com.tmall.campus.utils.extensions.launch
import kotlinx.coroutines.Dispatchers

/**
 * 处理Webview中跳转淘宝域名的url的自动登录拦截
 * 主方法 [handleTaoBaoLogin]
 */
object WebTaoBaoLoginInterceptor : IConfigListener {

    const val TAG = "WebTaoBaoLoginInterceptor"

    /**
     * Its value is a JSON array of URL substrings; for example ["/member/login"] makes any URL
     * containing /member/login require login.
     */
    const val CONFIG_TB_LOGIN_URL_LIST = "tb_login_url_list"

    /**
     * 需要淘宝登录的链接列表
     */
    @JvmField
    var tbLoginUrlList: List<String> = listOf()

    /**
     * Runs on first access of the object: loads the current value, then subscribes so later
     * changes arrive through onConfigChanged.
     */
    init {
        safeParse(ConfigUtils.readStringConfig(CONFIG_TB_LOGIN_URL_LIST, ""))
        Configuration.observe(CONFIG_TB_LOGIN_URL_LIST, this)
    }

    /**
     * The configured list is checked first; the OAuth service is consulted only on a miss. Any
     * exception from that lookup is swallowed and treated as no match.
     */
    fun handleTaoBaoLogin(
        activity: Activity?,
        view: IWVWebView,
        url: String?,
        autoOpen: Boolean = false
    ): Boolean {
        Logger.d(TAG, "handleTaoBaoLogin: $url")
        if (isNeedLoginTB(url)) {
            fullLogin(activity, view, url, autoOpen)
            return true
        } else {
            try {
                val oauthService =
                    AliMemberSDK.getService(OauthService::class.java)
                if (null != oauthService) {
                    if (oauthService.isLoginUrl("taobao", url)) {
                        fullLogin(activity, view, url, autoOpen)
                        return true
                    }
                }
            } catch (e: Exception) {
            }
            return false
        }
    }

    fun isNeedLoginTB(url: String?): Boolean {
        if (url.isNullOrEmpty()) {
            return false
        }
        tbLoginUrlList.forEach {
            if (url.contains(it)) {
                return true
            }
        }
        return false
    }

    fun fullLogin(
        activity: Activity?,
        view: IWVWebView,
        url: String?,
        autoOpen: Boolean
    ) {
        // A null activity or one that is not an AppCompatActivity starts no login, even though
        // handleTaoBaoLogin has already returned true.
        val appCompatActivity = activity as? AppCompatActivity ?: return
        appCompatActivity.launch(Dispatchers.Main) {
            UserCenter.fullLogin(appCompatActivity, object : UserCallback {
                override fun callback(result: Boolean) {
                    // The URL is reloaded only when login succeeded and autoOpen was requested,
                    // posted through the web view.
                    if (result && autoOpen) {
                        view._post { view.loadUrl(url) }
                    }
                }
            })
        }
    }

    override fun onConfigChanged(config: String, value: String?) {
        if (config == CONFIG_TB_LOGIN_URL_LIST) {
            safeParse(value)
        }
    }

    /**
     * On a malformed value the exception is printed and the previous list stays in effect.
     */
    fun safeParse(value: String?) {
        try {
            tbLoginUrlList = JSON.parseArray(value, String::class.java)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }
}
