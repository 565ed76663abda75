/*
 * Reads the home_flower_switch JSON string on every query, parses it into three Switch flags, and
 * reuses the last parse while the string stays the same. Each public check calls load() and
 * combines guide, flower and asset. Any parse failure yields all-false flags.
 */
package com.tmall.campus.ui.config

import androidx.annotation.Keep
import com.alibaba.fastjson.JSON
import com.tmall.campus.configcenter.ConfigUtils
import com.tmall.campus.logger.Logger

/**
 * 活动开关。读 [ConfigUtils.readStringConfig] 的 "home_flower_switch"，未下发或解析失败时各开关均为 false。
 * 解析结果按原始配置串缓存。
 *
 * [isGuideEnabled] 只看 guide 开关；资产行需要 flower 与 asset 同时开启；其余入口跟随 flower 开关。
 */
object FlowerActivitySwitchConfig {

    /**
     * 开关结构体。字段名与远端 JSON key 一致，JSON 缺字段时为 false。
     */
    @Keep
    data class Switch(
        var guide: Boolean = false,
        var flower: Boolean = false,
        var asset: Boolean = false
    )

    /**
     * Raw string that cachedSwitch was last parsed from. It starts null, so the first load()
     * parses whatever it reads.
     */
    @Volatile
    private var cachedRaw: String? = null

    @Volatile
    private var cachedSwitch: Switch = Switch()

    /** 新手引导 bubble 是否展示 */
    fun isGuideEnabled(): Boolean = load().guide

    /** 资产行是否展示：flower 主开关 + asset 资产开关同时为 true 才展示 */
    fun isAssetRowEnabled(): Boolean {
        val s = load()
        return s.flower && s.asset
    }

    /** 植物徽标是否展示——跟随 flower 主开关 */
    fun isFlowerBadgeEnabled(): Boolean = load().flower

    /** 是否走 V2 页面——跟随 flower 主开关 */
    fun isFlowerPageV2Enabled(): Boolean = load().flower

    /** 种花入口是否展示——跟随 flower 主开关 */
    fun isGrowFlowerEntryEnabled(): Boolean = load().flower

    /** 拉取最新开关；raw 与上次解析一致时返回缓存 */
    @Synchronized
    fun load(): Switch {
        val raw = ConfigUtils.readStringConfig("home_flower_switch", "")
        if (raw == cachedRaw) return cachedSwitch
        val parsed = try {
            // A null result from parseObject also falls back to all-false flags.
            raw.let { JSON.parseObject(it, Switch::class.java) } ?: Switch()
        } catch (e: Exception) {
            // The fallback is cached below too, so the same bad string is not reparsed or logged
            // again on later calls.
            Logger.e("FlowerActivitySwitchConfig", "parse home_flower_switch failed: ${e.message}")
            Switch()
        }
        // The switch is stored before the raw string. A thread that sees the new raw string
        // therefore already finds its parsed result in cachedSwitch.
        cachedSwitch = parsed
        cachedRaw = raw
        return parsed
    }
}
