/*
 * Holds the course feature's online config and on/off switch, read from the config center. init
 * reads both keys once and registers this object as their listener, after which onConfigChanged
 * refreshes the matching field. The getters return values only while courseSwitch is true, so
 * switching off hides the config without discarding it. Exceptions during init are printed and
 * leave the defaults of a null config and the switch off.
 */
package com.tmall.campus.course

import androidx.annotation.Keep

import com.alibaba.fastjson.JSON
import com.tmall.campus.configcenter.ConfigUtils
import com.tmall.campus.configcenter.Configuration
import com.tmall.campus.configcenter.IConfigListener

/**
 * 课程表灰度相关：从配置中心拉取配置，配置键名含有 course
 * */
object CourseOnlineConfigs : IConfigListener {

    private const val TAG = "CourseOnlineConfigs"
    private const val KEY_CONFIG = "course_config"
    private const val KEY_SWITCH = "course_config_enable"

    @Keep
    data class OnlineConfig(
        val courseQuickLink: CourseQuickLink?,
        val mineTabBadge: String?,
        val contactId: String?
    )

    @Keep
    data class CourseQuickLink(
        val title: String,
        val icon: String,
        val jumpUrl: String,
        val index: Int
    )

    var onlineConfig: OnlineConfig? = null
    var courseSwitch: Boolean = false

    fun init() {
        parseSwitch()
        parseConfig()
    }

    /**
     * The config value is parsed from the callback argument, while the switch is reread from the
     * config center, with false as the fallback.
     */
    override fun onConfigChanged(config: String, value: String?) {
        if (config == KEY_CONFIG) {
            onlineConfig = JSON.parseObject(value, OnlineConfig::class.java)
        } else if(config == KEY_SWITCH) {
            courseSwitch = ConfigUtils.readBoolConfig(KEY_SWITCH, false)
        }
    }

    /**
     * Example: with the switch off this returns null, even when a quick link was parsed.
     */
    fun getCourseQuickLink(): CourseQuickLink? = if (courseSwitch) onlineConfig?.courseQuickLink else null

    fun getContactId(): String? = if (courseSwitch) onlineConfig?.contactId else null

    fun getMineTabBadge(): String? = if (courseSwitch) onlineConfig?.mineTabBadge else null

    private fun parseSwitch() {
        try {
            courseSwitch = ConfigUtils.readBoolConfig(KEY_SWITCH, false)
            // Registered after the first read, so later changes reach onConfigChanged.
            Configuration.observe(KEY_SWITCH, this)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    private fun parseConfig() {
        try {
            onlineConfig = JSON.parseObject(ConfigUtils.readStringConfig(KEY_CONFIG, ""), OnlineConfig::class.java)
            Configuration.observe(KEY_CONFIG, this)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }
}
