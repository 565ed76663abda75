package com.tmall.campus.route

import android.app.Activity
import android.view.View
import androidx.lifecycle.LifecycleOwner

/**
 * AI 助理能力 Provider 契约
 *
 * 跨 Sub-bundle 调用，供其他 bundle 获取 AI 助理能力实例。
 */
public interface IAIAssistantProvider {

    /**
     * 获取 AI 浮窗入口 View
     *
     * @param activity 当前 Activity
     * @return 浮窗入口 View，不可用时返回 null
     */
    public fun getFloatingEntryView(activity: Activity): View?

    /**
     * 订阅胶囊的“当前选题”
     *
     * @param owner 页面生命周期
     * @param pageName 页面名
     * @param onTopic 选题变化回调
     */
    public fun bindCapsuleTopic(
        owner: LifecycleOwner,
        pageName: String,
        onTopic: (String) -> Unit,
    )

    /**
     * 获取最近会话的 sessionId
     *
     * @return 会话 ID，无会话时返回 null
     */
    public fun getRecentSessionId(): String?
}
