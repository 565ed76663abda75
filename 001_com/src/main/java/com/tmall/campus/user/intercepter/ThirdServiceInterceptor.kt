/*
 * Asks for consent before routing to a URL that names a third-party service. A global router
 * interceptor reads the URL's "third_service" query parameter, loads that service's Base64-encoded
 * JSON description from the config center and shows a consent dialog. The route continues without
 * a dialog when the URL, the parameter, an AppCompatActivity context or a usable config entry is
 * missing, or when a one-time consent is already stored in KVPreferences. Agreeing continues the
 * route and, for agreeOnce services, stores consent, while refusing interrupts it.
 */
package com.tmall.campus.user.intercepter

import android.net.Uri
import androidx.annotation.Keep
import androidx.appcompat.app.AppCompatActivity
import com.alibaba.fastjson.JSON
import com.didi.drouter.annotation.Interceptor
import com.didi.drouter.router.IRouterInterceptor
import com.didi.drouter.router.Request
import com.tmall.campus.configcenter.ConfigUtils
import com.tmall.campus.permission.PrivacyInfo
import com.tmall.campus.route.openWebViewUrl
import com.tmall.campus.ui.visible
import com.tmall.campus.ui.widget.dialog.ConfirmDialog
import com.tmall.campus.utils.Base64Utils
import com.tmall.campus.utils.ProtocolClickListener
import com.tmall.campus.utils.ProtocolUtils
import com.tmall.campus.utils.extensions.launch
import com.tmall.campus.utils.kv.KVPreferences
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

@Interceptor(global = true, priority = 1)
class ThirdServiceInterceptor : IRouterInterceptor {

    companion object {
        const val TAG = "ThirdServiceInterceptor"
    }

    override fun handle(request: Request) {
        // Any context that is not an AppCompatActivity becomes null here, which skips the dialog
        // because showing it needs supportFragmentManager.
        val context = request.context as? AppCompatActivity
        val url = request.extra.getString("url")
        if (url.isNullOrEmpty()) {
            request.interceptor.onContinue()
            return
        }
        val uri = Uri.parse(url)
        val thirdServiceName = uri.getQueryParameter("third_service")
        if (thirdServiceName.isNullOrEmpty()) {
            request.interceptor.onContinue()
            return
        }
        if (context == null) {
            request.interceptor.onContinue()
            return
        }
        // Runs on the main thread so the dialog can be shown, and moves only the preference read,
        // plus the config read inside getServiceInfo, to IO.
        context.launch(Dispatchers.Main) {
            val info = getServiceInfo(thirdServiceName)
            if (info == null) {
                request.interceptor.onContinue()
                return@launch
            }
            // Per-service preference key: for service "bike" the key is "third_service_bike", the
            // same string getServiceInfo uses as the config key.
            val deviceId = "third_service_$thirdServiceName"
            val isAgreedKey = withContext(Dispatchers.IO) {
                KVPreferences.get(deviceId, false)
            }
            // When agreeOnce is null or false, the stored flag is ignored and the dialog appears
            // on every navigation.
            if (info.agreeOnce == true && isAgreedKey) {
                request.interceptor.onContinue()
                return@launch
            }
            ThirdServiceDialog(info).apply {
                setOnDismissListener { isAgree ->
                    if (isAgree) {
                        request.interceptor.onContinue()
                        if (info.agreeOnce == true) {
                            KVPreferences.put(deviceId, true)
                        }
                    } else {
                        request.interceptor.onInterrupt()
                    }
                }
            }.show(context.supportFragmentManager, TAG)
        }
    }

    /**
     * Any exception from the config read, Base64 decoding or JSON parsing is caught and gives
     * null, and handle then lets the route through unchecked.
     */
    suspend fun getServiceInfo(serviceName: String): ThirdServiceInfo? {
        return withContext(Dispatchers.IO) {
            try {
                val value =
                    ConfigUtils.readStringConfig("third_service_$serviceName", "")
                val fromJson = JSON.parseObject(
                    Base64Utils.decodeToString(value),
                    ThirdServiceInfo::class.java
                )
                fromJson
            } catch (e: Exception) {
                null
            }
        }
    }

    /**
     * Kept under code shrinking so fastjson can still match the JSON fields to these properties by
     * name.
     */
    @Keep
    data class ThirdServiceInfo(
        val title: String?,
        val content: String?,
        val key: String?,
        val link: String?,
        val agreeText: String?,
        val deniedText: String?,
        val agreeOnce: Boolean?
    )

    /**
     * 第三方服务信息弹窗
     */
    class ThirdServiceDialog(@JvmField val serviceInfo: ThirdServiceInfo? = null) : ConfirmDialog(),
        ProtocolClickListener {

        override fun updateView(
            title: String?, // 标题
            content: String?, // 内容
            positiveBtnText: String?, // 确定按钮
            negativeBtnText: String? // 取消按钮
        ) {
            // A dialog that the system restores has neither the info nor the route's listener, so
            // it closes.
            val serviceInfo = serviceInfo ?: return dismiss()
            super.updateView(title, content, positiveBtnText, negativeBtnText)
            // The button texts come from the service info rather than the strings passed to super.
            tvPositive.text = serviceInfo.agreeText
            tvNegative.text = serviceInfo.deniedText
            tvPositive.visible()
            tvNegative.visible()
            tvTitle?.text = serviceInfo.title
            tvTitle?.visible()
            // When the conversion throws, no protocol text is generated for the content view.
            transferToPrivacyInfo(serviceInfo)?.let {
                ProtocolUtils.generateProtocol(
                    tvContent,
                    it.content,
                    it.keywords,
                    it.color,
                    false,
                    this
                )
            }
        }

        override fun getDialogLayoutId(): Int = com.tmall.campus.user.R.layout.user_dialog_third_service

        fun transferToPrivacyInfo(serviceInfo: ThirdServiceInfo): PrivacyInfo? {
            return try {
                PrivacyInfo().run {
                    // Replaces the literal "$key" placeholder with the key. For example, content
                    // "Read $key" with key "Terms" becomes "Read Terms", and a null key inserts
                    // "null". The keywords map makes that phrase a link to serviceInfo.link.
                    content = serviceInfo.content?.replace("\$key", serviceInfo.key.toString())
                    keywords = mapOf(serviceInfo.key to serviceInfo.link)
                    color = getString(com.tmall.campus.permission.R.string.privacy_keyword)
                    this
                }
            } catch (e: Exception) {
                null
            }
        }

        /**
         * Tapping the highlighted keyword opens its mapped link in the app's web view.
         */
        override fun onKeywordClick(url: String, keyword: String) {
            openWebViewUrl(url)
        }
    }
}
