/*
 * Keeps the AI assistant settings in memory and answers per-page questions about them. init first
 * applies the last cached JSON from KVPreferences, then fetches from the server, then registers
 * for app lifecycle callbacks. Each successful fetch writes the cache and overwrites the in-memory
 * fields through initConfigs. Page queries all go through findMatchedPageInfo, and scene lookups
 * then index scenesMap by the matched entry's scene. When the app goes to the background, a new
 * fetch is launched on an IO scope once refreshInterval milliseconds have passed since the last
 * one.
 */
package com.tmall.campus.assistant.settings

import com.alibaba.fastjson.JSON
import com.tmall.campus.apicenter.APICenter
import com.tmall.campus.apicenter.executeImpl
import com.tmall.campus.launcher.review.VersionManager
import com.tmall.campus.logger.Logger
import com.tmall.campus.utils.AppLifecycle
import com.tmall.campus.utils.kv.KVPreferences
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * describe: AI配置信息管理
 */
object AISettingsProvider : AppLifecycle.LifecycleCallback() {
    const val TAG = "PresetQuestionsProvider"
    const val KEY_LOCAL_CACHE = "ai_scene_config"
    /**
     * Equals 600000 ms and is used whenever the response carries no refreshTime.
     */
    const val REFRESH_INTERVAL = 10 * 60 * 1000 // 10分钟

    private var pageList: List<PageInfo>? = null

    /**
     * Volatile, so a map written by the IO fetch is visible to threads that read it.
     */
    @Volatile
    private var scenesMap: Map<String, SceneInfo>? = null
    private var isEnable: Boolean = false
    /**
     * Default of 3000 ms, which is also used when the response omits feelStableTime.
     */
    private var feelStableTime: Int = 3000
    private var refreshInterval: Int = REFRESH_INTERVAL
    private var supportCards: List<String>? = null

    /**
     * SupervisorJob keeps one failed background fetch from cancelling the scope for later
     * launches.
     */
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.IO)

    // 上次获取配置时间
    private var lastRefreshTime = 0L

    /**
     * The cached values are applied before the network call, so queries can answer while
     * fetchLatest is suspended, and a failed fetch leaves those values in place.
     */
    suspend fun init() {
        restoreConfigs()?.apply {
            initConfigs(this)
        }
        fetchLatest()
        registerLifecycleListener()
    }

    /**
     * 注册app的生命周期
     * 用来在进入后台时按刷新间隔更新本地配置
     */
    private fun registerLifecycleListener() {
        AppLifecycle.registerAppLifecycleCallback(this)
    }

    /**
     * 从服务端获取最新配置
     */
    suspend fun fetchLatest(): Unit = withContext(Dispatchers.IO) {
        // A null from loadRemote skips both caching and applying, so the current config is kept.
        loadRemote()?.apply {
            cacheConfigs(this)
            initConfigs(this)
            Logger.d(TAG, "fetchLatest: ${JSON.toJSONString(this)}")
        }
    }

    private suspend fun loadRemote(): AIConfigResponse? {
        // Any exception from building or running the request becomes null, so callers only see
        // that there is no new config.
        return try {
            APICenter.get().create(AISettingsApiService::class.java)
                .fetchAssistantSettings()
                ?.executeImpl()?.data
        } catch (e: Exception) {
            null
        }
    }

    private fun initConfigs(data: AIConfigResponse) {
        pageList = data.pages
        scenesMap = data.scenes
        // Comparing with true maps a missing flag to false.
        isEnable = data.enable == true
        feelStableTime = data.feelStableTime ?: 3000
        // refreshTime is used as is, in the same millisecond unit that onBackground compares
        // against.
        refreshInterval = (data.refreshTime ?: REFRESH_INTERVAL) 
        supportCards = data.supportCards
    }

    /**
     * 获取页面信息
     */
    private fun findMatchedPageInfo(pageName: String): PageInfo? {
        // The first matching entry wins, so list order decides between overlapping patterns. Regex
        // entries must match the whole name. Plain entries compare against the lowercased name, so
        // "Home" matches only a pattern stored as "home".
        return pageList?.find {
            if (it?.isRegex == true) {
                (it.pattern?.toRegex()?.matches(pageName) == true)
            } else {
                it?.pattern == pageName.lowercase()
            }
        }
    }

    /**
     * 获取当前页面话题
     * @param pageName 页面名
     */
    fun getPageTopics(pageName: String): List<TopicInfo>? {
        // Returns null when no entry matches, when the entry has no scene, or when scenesMap has
        // no such scene.
        return getPageScene(pageName)?.let { pageScene ->
            return scenesMap?.get(pageScene)?.topics
        }
    }

    /**
     * 获取默认话题
     */
    fun getDefaultTopic(): List<TopicInfo>? {
        // Reads the fixed scene key "index", independent of any page match.
        return scenesMap?.get("index")?.topics
    }

    /**
     * 是否是需要感知到的页面行为
     * @param pageName 页面名称
     */
    fun isFeelPageEvent(pageName: String): Boolean {
        // The global switch is checked first, so a disabled config returns false even for
        // perceptible pages.
        if (!isAIEnable()) return false
        return findMatchedPageInfo(pageName)?.perceptible == true
    }

    /**
     * 是否需要显示引导
     */
    fun isShowGuideView(pageName: String): Boolean {
        if (!isAIEnable()) return false
        // Requires both a scene and showWindow on the same matched entry.
        return getPageScene(pageName) != null && findMatchedPageInfo(pageName)?.showWindow == true
    }

    /**
     * 获取页面场景
     */
    fun getPageScene(pageName: String): String? {
        return findMatchedPageInfo(pageName)?.scene
    }

    /**
     * 缓存配置
     */
    private fun cacheConfigs(data: AIConfigResponse) {
        KVPreferences.put(KEY_LOCAL_CACHE, JSON.toJSONString(data))
    }

    /**
     * 恢复配置
     */
    private fun restoreConfigs(): AIConfigResponse? {
        // A blank or missing cache yields null, so init skips initConfigs. The cast expects the
        // stored value to be a String.
        return (KVPreferences.get(KEY_LOCAL_CACHE, "") as String).takeIf { it.isNotBlank() }
            ?.let {
                JSON.parseObject(it, AIConfigResponse::class.java)
            }
    }

    /**
     * 进入后台时，距上次刷新超过刷新间隔则拉取最新配置
     */
    override fun onBackground() {
        super.onBackground()
        // lastRefreshTime starts at 0, so the first background transition always fetches. It is
        // stamped before launching, so a failed fetch still waits a full interval.
        if (System.currentTimeMillis() - lastRefreshTime <= refreshInterval) return
        lastRefreshTime = System.currentTimeMillis()
        scope.launch {
            fetchLatest()
        }
    }

    /**
     * 获取页面 API 拦截返回状态
     */
    fun getInterceptAPIList(pageName: String): List<String>? {
        return findMatchedPageInfo(pageName)?.interceptedApis
    }

    fun getFeelStableTime(): Int = feelStableTime

    // 是否开启ai功能
    fun isAIEnable(): Boolean {
        // Returns false whenever VersionManager.isLatestVersion() is true, regardless of the
        // server flag.
        return isEnable && !VersionManager.isLatestVersion()
    }

    /**
     * Drops null entries, and returns null when the response had no supportCards.
     */
    fun getSupportCards() = supportCards?.filterNotNull()
}
