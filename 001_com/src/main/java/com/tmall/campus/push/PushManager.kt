/*
 * Keeps the push-enabled switch and a pending notification target. init loads the stored flag,
 * which defaults to true, subscribes to configuration changes under the same key, and logs the
 * value. onConfigChanged parses each new value, logs it and saves it, so the next init starts from
 * it. handle(context) uses notificationUrl at most once: it routes the URL through the INavigator
 * service and then clears it.
 */
package com.tmall.campus.push

import android.content.Context
import android.net.Uri

import com.didi.drouter.api.DRouter
import com.tmall.campus.configcenter.Configuration
import com.tmall.campus.configcenter.IConfigListener
import com.tmall.campus.push.agoo.AgooTracker
import com.tmall.campus.route.INavigator
import com.tmall.campus.utils.kv.KVPreferences

import kotlin.jvm.Volatile

object PushManager : IConfigListener {
    /**
     * Volatile makes a URL written on one thread visible to the thread that later calls handle.
     */
    @Volatile
    var notificationUrl: String? = null
    private var pushEnable: Boolean = true
    const val KEY_PUSH_ENABLE: String = "enable_push_notification"
    fun init() {
        pushEnable = KVPreferences.get(KEY_PUSH_ENABLE, true)
        Configuration.observe(KEY_PUSH_ENABLE, this)
        AgooTracker.reportInit("pushEnable: init $pushEnable")
    }

    /**
     * The JvmName is needed because the getter of an "is"-prefixed property would otherwise get
     * the same JVM signature as the isPushEnabled() function.
     */
    val isPushEnabled: Boolean @JvmName("isPushEnabledProperty") get() = isPushEnabled()

    fun isPushEnabled(): Boolean {
        return pushEnable
    }

    /**
     * 处理待处理的通知目标 URI。
     *
     * 若 [notificationUrl] 不为 null，则将其解析为 URI，调用 [handle] 进行实际的页面跳转，然后清空 [notificationUrl]。
     *
     * @param context 应用上下文
     * @return 是否处理了通知目标
     */
    fun handle(context: Context): Boolean {
        notificationUrl?.let {
            handle(context, Uri.parse(it))
            // Cleared after navigation, so the next call returns false until a new URL is stored.
            notificationUrl = null
            return true
        }
        return false
    }

    /**
     * 根据给定的 URI 导航到相应的页面。
     *
     * 使用 DRouter 获取 [INavigator] 服务，并调用 [INavigator.openPage] 打开目标页面。
     *
     * @param context 应用上下文
     * @param uri 目标页面的 URI
     */
    fun handle(context: Context, uri: Uri) {
        // If getService returns null, the safe call skips openPage and nothing is opened.
        DRouter.build(INavigator::class.java).getService()?.openPage(context, uri)
    }

    override fun onConfigChanged(config: String, value: String?) {
        if (config == KEY_PUSH_ENABLE) {
            // Strict parsing accepts only exactly "true" or "false". Null, "1" or "TRUE" all fall
            // back to true.
            pushEnable = value?.toBooleanStrictOrNull() ?: true
            AgooTracker.reportInit("PushManager", "onConfigChanged: $pushEnable")
            KVPreferences.put(KEY_PUSH_ENABLE, pushEnable)
        }
    }


    fun initNotification() {
        NotificationUtils.init()
    }
}
