/*
 * Reads the AI entry settings from the config center and turns a valid set into a placeholder
 * session for the conversation list. readAIEntryConfig rejects configs that are missing, blank,
 * unparsable, hidden or incomplete, and toSessionInfo wraps a config in an AIEntrySessionInfo with
 * the campus_ai_entry biz type.
 */
@file:JvmName("AIEntryConfigKt")

package com.tmall.campus.messager.session.bean

import com.alibaba.dingpaas.aim.AIMConversation
import com.alibaba.fastjson.JSON
import com.tmall.campus.configcenter.ConfigUtils
import com.tmall.campus.launcher.review.VersionManager
import com.tmall.campus.logger.Logger

/**
 * [show=false] / 解析失败 / 缺关键字段 → 返回 null（入口不展示）。
 */
fun readAIEntryConfig(): AIEntryConfig? {
    // 新版本不创建动态入口
    if (VersionManager.isLatestVersion()) return null
    val raw = ConfigUtils.readStringConfig("im_ai_entry_config", "")
    if (raw.isBlank()) return null
    // A parse exception is logged and ends in the same null return as a JSON null result.
    val cfg = try {
        JSON.parseObject(raw, AIEntryConfig::class.java)
    } catch (e: Exception) {
        Logger.e("AIEntryConfig", "parse ai entry config failed: ${e.message}")
        null
    } ?: return null
    // show must be exactly true, so null counts as hidden.
    if (cfg.show != true) return null
    if (cfg.title.isNullOrBlank() || cfg.jumpUrl.isNullOrBlank()) return null
    return cfg
}

/**
 * 把静态配置转成 [AIEntrySessionInfo]，供会话列表占位用。
 *
 * [topic] 作为副标题，为空时取配置的静态 subtitle 兜底。
 */
fun AIEntryConfig.toSessionInfo(topic: String?): AIEntrySessionInfo {
    val conv = AIMConversation().apply { bizType = "campus_ai_entry" }
    return AIEntrySessionInfo(
        config = this,
        subtitle = topic.takeIf { !it.isNullOrBlank() } ?: subtitle,
        origin = conv,
    )
}
