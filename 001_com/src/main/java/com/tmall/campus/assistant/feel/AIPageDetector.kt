/*
 * Watches Activity and Fragment resumes, debounces them per page name, and for pages that the
 * settings list as perception events either reports right away or waits for one captured call of a
 * configured API before reporting. Reports run on IO through PageSessionApiService, and each
 * success is kept in pageSessionMap under a new session id. Push messages of type
 * ACCS_MESSAGE_TYPE show a bubble only when forced or when their pageSessionId is still in that
 * map, and pausing a page drops that page's sessions. Fetch callbacks are held in callbackMap per
 * holder until a Fragment is destroyed or a finishing Activity pauses. Nothing is observed until
 * start is called with the Application.
 */
package com.tmall.campus.assistant.feel

import android.app.Activity
import android.app.Application

import androidx.fragment.app.Fragment
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver

import com.alibaba.fastjson.JSON
import com.tmall.campus.apicenter.APICenter
import com.tmall.campus.apicenter.executeImpl
import com.tmall.campus.assistant.base.utils.PageUtils
import com.tmall.campus.assistant.base.view.InnerNotification
import com.tmall.campus.assistant.guide.AIGuideViewInjector
import com.tmall.campus.assistant.settings.AISettingsProvider
import com.tmall.campus.baseapi.mtop.MTOPApiOnceFetcher
import com.tmall.campus.baseapi.mtop.MTOPApiOnceFetcher.MTOPDetailInfo
import com.tmall.campus.baseapi.mtop.MTOPApiOnceFetcher.OnceFetchCallback
import com.tmall.campus.logger.Logger
import com.tmall.campus.push.protocol.MessageDispatcher
import com.tmall.campus.push.protocol.MessageSubscriber
import com.tmall.campus.ui.base.BaseFragment
import com.tmall.campus.utils.ActivityLifecycleCallbacks
import com.tmall.campus.utils.ActivityStack
import com.tmall.campus.utils.UUIDGenerator
import com.tmall.campus.utils.extensions.launch
import com.tmall.campus.utils.lifecycle.FragmentLifecycleObserver

import java.net.URLEncoder
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.ConcurrentMap

import kotlin.coroutines.CoroutineContext

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.CoroutineStart
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * 用于AI感知，检测页面事件：
 *  - 页面（Activity/Fragment）启动，回调
 *  - 页面（Activity/Fragment）业务API拦截，上报感知数据
 *  - 弹气泡
 *  - 页面（Activity/Fragment）销毁，清理回调
 */
object AIPageDetector: ActivityLifecycleCallbacks(), FragmentLifecycleObserver.OnFragmentLifecycleListener,
    MessageSubscriber {

    const val TAG = "PageDetector"

    /**
     * Keyed by the page holder (Activity or Fragment), so unregisterCallbacks can find the
     * callback to hand back to MTOPApiOnceFetcher.
     */
    @JvmField
    val callbackMap: ConcurrentMap<Any, OnceFetchCallback> = ConcurrentHashMap()
    /**
     * Last accepted enter time per page name. In this code it is read and written only inside
     * onNewPageEnter's block on Dispatchers.Main, which is why a plain HashMap is used.
     */
    @JvmField
    val pageEnterTimeMap = HashMap<String, Long>()
    /**
     * Session id to session. Entries are added only after a successful report, removed when a page
     * with the same name pauses, and checked by onMessageReceived.
     */
    @JvmField
    val pageSessionMap = ConcurrentHashMap<String, PageSession>()

    fun start(application: Application) {
        application.registerActivityLifecycleCallbacks(this)
        FragmentLifecycleObserver.registerCallback(this)
        MessageDispatcher.subscribe(ACCS_MESSAGE_TYPE, this)
    }

    override fun onActivityResumed(activity: Activity) {
        super.onActivityResumed(activity)
        // 开始检测当前页面
        val pageName = PageUtils.getPageName(activity) ?: return
        this.onNewPageEnter(pageName, activity) // Activity
    }

    /**
     * Fragments that are not BaseFragment get no page name and are ignored. getPageExtensions
     * takes precedence over getPageName.
     */
    override fun onFragmentResumed(fragment: Fragment) {
        // 开始检测当前页面
        val pageName = (fragment as? BaseFragment)?.getPageExtensions()
            ?: (fragment as? BaseFragment)?.getPageName() ?: return
        // Fragment
        this.onNewPageEnter(pageName, fragment)
    }

    /**
     * 页面进入
     */
    fun onNewPageEnter(pageName: String, holder: Any) {
        // Guide injection runs before the debounce, so every resume tries it. A holder that is
        // neither Activity nor Fragment runs nothing at all.
        this@AIPageDetector.lifeScopeLaunch(holder, Dispatchers.Main) {
            AIGuideViewInjector.tryInject(pageName, holder)
            // 防抖，相同pageName的页面事件[每N毫秒内/一次进程Session]只允许走一次感知流程
            val lastTime = pageEnterTimeMap[pageName]
            val extraApiListeningTime = AISettingsProvider.getFeelStableTime()
            // Example: with a stable time of 3000, an entry at t=10000 is recorded. A resume at
            // 12000 differs by 2000 and is dropped, while one at 13500 proceeds and records the
            // new time.
            if (lastTime != null && System.currentTimeMillis() - lastTime < extraApiListeningTime) {
                return@lifeScopeLaunch
            }
            // The time is recorded before the feel-page check, so non-feel pages are debounced
            // too.
            pageEnterTimeMap[pageName] = System.currentTimeMillis()

            Logger.d(TAG, "onNewPageEnter: $pageName, holder: $holder")
            if (isFeelPageEvent(pageName).not()) {
                // 非感知页面事件，不处理
                return@lifeScopeLaunch
            }
            if (isNeedInterceptAPI(pageName)) {
                // The report is deferred until the target API's response is captured.
                this@AIPageDetector.registerMTOPOnceFetcher(holder, pageName)
            } else {
                // With no target API, the report runs at once on the default IO context.
                lifeScopeLaunch(holder) {
                    reportToAIAgent(pageName)
                }
            }
        }
    }

    fun registerMTOPOnceFetcher(holder: Any, pageName: String) {
        // Returns without registering when the page has no configured intercept API.
        val targetApi = getPageTargetApi(pageName) ?: return
        val callback = object: OnceFetchCallback {
            // info may be null, in which case reportToAIAgent sends no pageData.
            override fun onFetched(info: MTOPDetailInfo?) {
                lifeScopeLaunch(holder) {
                    reportToAIAgent(pageName, info)
                }
            }
        }
        // Stored before registering so that cleanup can always find the callback.
        callbackMap[holder] = callback
        MTOPApiOnceFetcher.registerFetchTargetApiCallback(targetApi, callback)
        // Activities are cleaned up in onActivityPaused instead, and only when finishing.
        if (holder is Fragment) {
            holder.lifecycle.addObserver(LifecycleEventObserver { _, event ->
                if (event == Lifecycle.Event.ON_DESTROY) {
                    unregisterCallbacks(holder)
                }
            })
        }
    }

    /**
     * 页面API拦截 需要等查询数据后异步上报场景 -> 协程
     */
    fun lifeScopeLaunch(holder: Any, context: CoroutineContext = Dispatchers.IO, start: CoroutineStart = CoroutineStart.DEFAULT, block: (suspend CoroutineScope.() -> Unit)) {
        // Holders of any other type are skipped, so the block never runs for them.
        when (holder) {
            is Activity -> {
                holder.launch(context, start, block)
            }
            is Fragment -> {
                holder.launch(context, start, block)
            }
            else -> Unit
        }
    }

    /**
     * 是否是触发AI快速响应的页面事件有哪些，从云上动态匹配
     */
    private fun isFeelPageEvent(pageName: String): Boolean {
        return AISettingsProvider.isFeelPageEvent(pageName)
    }

    /**
     * 是否需要异步上报感知数据
     */
    fun isNeedInterceptAPI(pageName: String): Boolean {
        // True exactly when getPageTargetApi returns a value.
        return getPageTargetApi(pageName) != null
    }

    fun getPageTargetApi(pageName: String): String? {
        // Only the first configured API is used. A null or empty list gives null.
        return AISettingsProvider.getInterceptAPIList(pageName)?.firstOrNull()
    }

    /**
     * 感知数据上报，触发端上AI逻辑
     */
    suspend fun reportToAIAgent(pageName: String, mtopDetailInfo: MTOPDetailInfo? = null) {
        withContext(Dispatchers.IO) {
            // Each report gets a new session id, so repeated reports for one page create separate
            // sessions.
            val pageSessionId = UUIDGenerator.newOne()
            val data = hashMapOf(
                "apiName" to mtopDetailInfo?.apiName,
                "requestHeaders" to JSON.toJSONString(mtopDetailInfo?.requestHeaders),
                "requestBody" to mtopDetailInfo?.requestBody,
                "responseHeaders" to JSON.toJSONString(mtopDetailInfo?.responseHeaders),
                "responseBody" to mtopDetailInfo?.responseBody,
            )
            // The data map is always built, but it is serialized only when intercepted info
            // exists.
            val pageData = if (mtopDetailInfo != null) JSON.toJSONString(data) else null
            val pageDataExtraMap = HashMap<String, String>().apply {
                pageData?.let {
                    this["apiData"] = it
                }
            }
            // 前置存储感知数据，增强连续性
            val pageSession = PageSession(pageSessionId, pageName, pageDataExtraMap)
            val apiService = APICenter.get().create(PageSessionApiService::class.java)
            // pageData: 仅在有拦截API数据时非空
            val result = apiService.feelPageSession(pageSessionId, pageName, pageData)?.executeImpl()?.data?.success
            // A null call, a null response body or a false success all count as failure, and no
            // session is kept.
            if (result == true) {
                pageSessionMap[pageSessionId] = pageSession
            }
            Logger.d(TAG, "reportToAIAgent: ${JSON.toJSONString(pageSession)}, result: $result")
        }
    }

    override fun onActivityPaused(activity: Activity) {
        super.onActivityPaused(activity)
        // 页面前后台失活时，实现气泡的强排重逻辑
        val pageName = PageUtils.getPageName(activity) ?: return
        // pageSessionMap is keyed by the session id from reportToAIAgent, so this page's sessions are found by name.
        pageSessionMap.values.removeAll { it.pageName == pageName } // 清理session（前后台切换，生命周期变更时）
        // 清理虚拟Activity的MtopFetcher回调，防止leak
        if (activity.isFinishing) {
            // Callbacks are removed only when the Activity is finishing, so a paused but live page
            // keeps waiting for its API.
            unregisterCallbacks(activity)
        }
    }

    fun unregisterCallbacks(holder: Any) {
        // remove returns null when nothing is registered, so calling this again does nothing.
        this.callbackMap.remove(holder)?.let { fetchCallback ->
            MTOPApiOnceFetcher.unregisterFetchTargetApiCallback(fetchCallback)
        }
    }

    override fun onMessageReceived(data: String?) {
        Logger.d(TAG, "onMessageReceived: $data")
        // 展示气泡逻辑 TODO 强排重控制
        data ?: return
        val resultJson = JSON.parseObject(data)

        // getBooleanValue gives false when the key is absent, so messages must opt in to forcing.
        val isForce = resultJson.getBooleanValue("isForce") // 默认下发，有兜底效果
        if (isForce.not()) {
            val pageSessionID = resultJson.getString("pageSessionId")
            // Example: a message with pageSessionId "a" is shown only if "a" was reported
            // successfully and its page has not paused since. Forced messages skip this check.
            if (pageSessionID == null || pageSessionID.isEmpty() || pageSessionMap[pageSessionID] == null) {
                // 如果不是强制下发或者pageSession为空，则忽略本次AI通道下发的气泡事件
                return
            }
        }

        val bubbleText = resultJson.getString("bubbleText")
        // Messages with no text never show a bubble, even when forced.
        if (bubbleText.isNullOrEmpty()) {
            return
        }
        val url: String? = resultJson.getString("url")
        val extraInfo = resultJson.getString("extraInfo")
        showNotification(bubbleText, url, extraInfo)
    }

    fun showNotification(text: String, url: String?, extraInfo: String?) {
        // The bubble goes on whatever Activity is on top, which need not be the page that was
        // reported.
        val activity = ActivityStack.getTop() ?: let {
            Logger.d(TAG, "onMessageReceived: no activity to show bubble")
            return
        }
        // extraInfo is URL-encoded, with null sent as an empty value; url is used as is and is
        // assumed to already carry a query string, since "&" is appended. Without a url the bubble
        // shows with no route.
        val urlWithExtraInfo = url?.let { "${it}&extraInfo=${URLEncoder.encode(extraInfo.orEmpty(), "UTF-8")}" }
        InnerNotification.show(activity, text = text, urlWithExtraInfo, 5000)
    }

    /**
     * Subscribed in start, and only messages of this type reach onMessageReceived.
     */
    const val ACCS_MESSAGE_TYPE = "AIEventFeel"
}
