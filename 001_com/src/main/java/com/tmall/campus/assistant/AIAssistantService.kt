/*
 * Picks one topic title for a page's capsule and exposes it to other modules through the routed
 * provider. bindCapsuleTopic feeds onTopic from two triggers: changes to the shared topic
 * LiveData, and the app returning to the foreground. Both go through resolveFixedTopic, which
 * tries the page's topics before the default pool, and both stop when the owner is destroyed.
 */
package com.tmall.campus.assistant

import android.app.Activity
import android.view.View
import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.LifecycleOwner
import com.didi.drouter.annotation.Service
import com.tmall.campus.assistant.base.utils.PageUtils
import com.tmall.campus.assistant.guide.GuideShortcut
import com.tmall.campus.assistant.settings.AISettingsProvider
import com.tmall.campus.assistant.settings.AITopicsProvider
import com.tmall.campus.assistant.settings.TopicInfo
import com.tmall.campus.route.IAIAssistantProvider
import com.tmall.campus.utils.AppLifecycle
import kotlin.random.Random

/**
 * AI 助手对外服务，供其他业务组件跨模块调用。
 */
@Service(function = [IAIAssistantProvider::class])
class AIAssistantService : IAIAssistantProvider {

    override fun bindCapsuleTopic(
        owner: LifecycleOwner,
        pageName: String,
        onTopic: (topic: String) -> Unit
    ) {
        // The emitted value is ignored, and each emission re-resolves the page topic, so callers
        // receive a single title or null.
        AITopicsProvider.topicLiveData.observe(owner) { onTopic(resolveFixedTopic(pageName).orEmpty()) }
        bindForegroundReshuffle(owner, pageName, onTopic)
        // Runs after the observer is attached, so a list fetched by this refresh reaches onTopic.
        AITopicsProvider.refreshIfEmpty()
    }

    /**
     * 返回 [GuideShortcut] 记录的最近一次 sessionId。
     */
    override fun getRecentSessionId(): String? = GuideShortcut.getRecentSessionId()

    override fun getFloatingEntryView(activity: Activity): View? {
        return PageUtils.getAIGuideView(activity)
    }

    /**
     * 监听 APP 从后台切到前台，此时重新解析一次话题。
     * 监听挂到传入的 owner 上，宿主销毁时自动注销。
     */
    fun bindForegroundReshuffle(
        owner: LifecycleOwner,
        pageName: String,
        onTopic: (topic: String) -> Unit
    ) {
        val callback = object : AppLifecycle.LifecycleCallback() {
            override fun onForeground() {
                onTopic(resolveFixedTopic(pageName).orEmpty())
            }
        }
        // The callback is app-wide, so only the destroy observer below removes it; until then it
        // keeps calling onTopic on every foreground.
        AppLifecycle.registerAppLifecycleCallback(callback)
        owner.lifecycle.addObserver(object : DefaultLifecycleObserver {
            override fun onDestroy(owner: LifecycleOwner) {
                AppLifecycle.unregisterAppLifecycleCallback(callback)
            }
        })
    }

    /**
     * 解析当前页面应展示的话题：
     * 1. 优先从该页面的话题中挑选（见 [pickFixedTitle]）；
     * 2. 无结果时降级到全局默认话题池 [AISettingsProvider.getDefaultTopic]；
     * 3. 再无则返回 null。
     */
    fun resolveFixedTopic(pageName: String): String? {
        val pageTopics = AITopicsProvider.getTopicsByPage(pageName)
        pickFixedTitle(pageTopics)?.let { return it }

        val defaultTopics = AISettingsProvider.getDefaultTopic()?.filterNotNull()
        return pickFixedTitle(defaultTopics)
    }

    /**
     * 从标题非空的话题中随机挑一条标题；有 isFixed=true 的项时只在这些项中挑选。
     */
    fun pickFixedTitle(topics: List<TopicInfo>?): String? {
        if (topics == null) return null
        val titled = topics
            .filter { !it.title.isNullOrBlank() }
        val fixed = titled
            .filter { it.isFixed == true }
        // Example: A fixed, B not fixed and C fixed with a blank title give titled [A, B] and
        // fixed [A], so A is returned. With no fixed items, A or B is chosen at random. An empty
        // or all-blank list gives null, which sends resolveFixedTopic to the defaults.
        val chosen = (if (fixed.isNotEmpty()) fixed else titled).randomOrNull(Random)
        return chosen?.title
    }
}
