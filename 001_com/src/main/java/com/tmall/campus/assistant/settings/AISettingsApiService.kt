/*
 * Declares the two assistant API calls: settings, which returns an AIConfigResponse, and topic
 * categories. Each call is a POST with version "1.0".
 */
package com.tmall.campus.assistant.settings

import com.tmall.campus.apicenter.APICall
import com.tmall.campus.apicenter.http.API
import com.tmall.campus.apicenter.http.Field

interface AISettingsApiService {
    /**
     * 获取AI Agent小卡片配置
     */
    @API(method = "POST", value = "mtop.tmall.campus.ai.agent.assistant.settings.get", version = "1.0")
    fun fetchAssistantSettings(@Field("scene")scene: String? = null): APICall<AIConfigResponse>?

    /**
     * 拉取顶部分类数据
     */
    @API(method = "POST", value = "mtop.tmall.campus.ai.agent.assistant.topic.list", version = "1.0")
    fun fetchCategoryTopics(): APICall<AITopicResponse>?
}
