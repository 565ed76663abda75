/*
 * Keeps the assistant's topic lists per scene in memory, seeded from a local JSON cache and
 * refreshed from the backend. init restores the cache, fetches once, then hooks login success and
 * app backgrounding; those later fetches run on an IO coroutine scope. Each successful fetch is
 * cached before it is published through topicResponse, whose setter also posts to topicLiveData.
 */
package com.tmall.campus.assistant.settings

import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.MutableLiveData
import com.alibaba.fastjson.JSON
import com.taobao.login4android.broadcast.LoginAction
import com.tmall.campus.apicenter.APICenter
import com.tmall.campus.apicenter.executeImpl
import com.tmall.campus.baseapi.eventbus.LiveEventBus
import com.tmall.campus.baseschool.CampusChangeEvent
import com.tmall.campus.configcenter.ConfigUtils
import com.tmall.campus.user.UserCenter
import com.tmall.campus.utils.AppInfo
import com.tmall.campus.utils.AppLifecycle
import com.tmall.campus.utils.kv.KVPreferences
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch

object AITopicsProvider : AppLifecycle.LifecycleCallback() {

    const val KEY_AI_TOPIC_CACHE = "ai_topic_config"

    /**
     * Starts at zero, so the first onBackground call always fetches.
     */
    private var lastRefreshTime = 0L
    private val REFRESH_INTERVAL =
        ConfigUtils.readLongConfig("ai_topic_refresh_interval", 10 * 60 * 1000L)

    @Volatile
    var topicResponse: AITopicResponse? = null
        /**
         * postValue lets the setter run on the IO scope; observers receive the value on the main
         * thread.
         */
        private set(value) {
            field = value
            topicLiveData.postValue(value)
        }

    /** Posts each topic list taken in (from the cache or the backend). */
    val topicLiveData = MutableLiveData<AITopicResponse?>()

    /** Fetches the topic list when none is held yet. */
    fun refreshIfEmpty() {
        if (topicResponse != null) return
        scope.launch { fetchLatest() }
    }

    /**
     * Debug builds use 5 s; otherwise the configured value, defaulting to 600000 ms (10 min).
     */
    private val refreshInterval = if (AppInfo.isDebug()) 5_000L else REFRESH_INTERVAL

    /**
     * SupervisorJob keeps one failed fetch from cancelling the scope for later launches.
     */
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.IO)

    suspend fun init() {
        restoreConfigs()?.let {
            this.topicResponse = it
        }
        // Runs in the caller's coroutine, so init suspends until the request ends before any
        // listener is registered.
        fetchLatest()
        registerLoginListener()
        registerLifecycleListener()
    }


    fun registerCampusChange(lifecycleOwner: LifecycleOwner) {
        LiveEventBus.on(CampusChangeEvent::class.java).observe(lifecycleOwner) {
            scope.launch {
                fetchLatest()
            }
        }
    }

    /**
     * 根据页面名称获取话题
     * @param pageName 页面名称
     * @return 对应场景的话题列表
     */
    fun getTopicsByPage(pageName: String): List<TopicInfo>? {
        return try {
            // A page without a mapped scene gives null, the same as a scene with no topics.
            val scene = AISettingsProvider.getPageScene(pageName) ?: return null
            return topicResponse?.sceneTopicMap?.get(scene)
        } catch (e: Exception) {
            return null
        }
    }

    suspend fun fetchLatest() {
        // A null result, from being logged out or a failed call, leaves both the held value and
        // the cache unchanged.
        val latest = loadRemote() ?: return
        cacheConfigs(latest)
        topicResponse = latest
    }

    private suspend fun loadRemote(): AITopicResponse? {
        if (!UserCenter.isLogin()) {
            return null
        }
        return try {
            APICenter.get().create(AISettingsApiService::class.java).fetchCategoryTopics()
                ?.executeImpl()
                ?.data
        } catch (e: Exception) {
            null
        }
    }

    fun cacheConfigs(response: AITopicResponse?) {
        KVPreferences.put(KEY_AI_TOPIC_CACHE, JSON.toJSONString(response))
    }

    fun restoreConfigs(): AITopicResponse? {
        // A missing or blank entry means nothing has been cached yet.
        val json = KVPreferences.get(KEY_AI_TOPIC_CACHE, "").takeUnless { it.isBlank() } ?: return null
        return JSON.parseObject(json, AITopicResponse::class.java)
    }

    fun registerLoginListener() {
        UserCenter.registerGlobalActionHandler { action, _ ->
            if (action == LoginAction.NOTIFY_LOGIN_SUCCESS) {
                scope.launch {
                    fetchLatest()
                }
            }
        }
    }

    private fun registerLifecycleListener() {
        AppLifecycle.registerAppLifecycleCallback(this)
    }

    override fun onBackground() {
        val now = System.currentTimeMillis()
        // With the 10-minute default, backgrounding 9 minutes after the last refresh does nothing,
        // while 11 minutes fetches and resets the timer.
        if (now - lastRefreshTime <= refreshInterval) return
        lastRefreshTime = now
        scope.launch { fetchLatest() }
    }

}
