/*
 * Describes a main-tab resource response as nested data classes that fastjson fills. The path runs
 * resultValue, then data, then mainTabContent, then the tab bar list of MainTabBar entries, each
 * with its own tabList. Every property is nullable, so a missing key leaves null and callers must
 * check each level. @Keep stops these classes and members from being removed or renamed at build
 * time, so the JSON names still match.
 */
package com.tmall.campus.ui.bean

import androidx.annotation.Keep
import com.alibaba.fastjson.annotation.JSONField

@Keep
data class MainTabResourceCode(
    val resultValue: MainTabData?,
    val traceId: String?
) {
    @Keep
    data class MainTabData(
        val data: MainTabListCode?,
        val allModules: List<String>?
    )

    /**
     * The JSON key "realtime-config-code" is not a valid Kotlin name, so JSONField maps it here.
     */
    @Keep
    data class MainTabListCode(
        @JSONField(name = "realtime-config-code")
        val mainTabContent: MainTabContent?
    )

    /**
     * Each JSONField name ties a hyphenated JSON key to a property, so the property names can
     * change freely.
     */
    @Keep
    data class MainTabContent(
        val moduleName: String?,
        @JSONField(name = "tabbar-code")
        val data: MainTabBarList?,
        @JSONField(name = "gray-config-code")
        val grayConfig: GrayConfig?,
        @JSONField(name = "mallbar-code")
        val mallBar: MallBarConfig?
    )

    @Keep
    data class MainTabBarList(
        val data: List<MainTabBar>?
    )

    @Keep
    data class GrayConfig(
        val data: ConfigData?
    )

    @Keep
    data class MallBarConfig(
        val data: MallBarData?
    )

    /**
     * Colors, URLs and endTime stay raw strings, and nothing in this class parses or checks them.
     */
    @Keep
    data class MainTabBar(
        val os: String?,
        val backgroundColor: String?,
        val backgroundImgUrl: String?,
        val homeRocketUrl: String?,
        val numberColor: String?,
        val pointColor: String?,
        val endTime: String?,
        val tabList: List<TabItemInfo>?
    )

    /**
     * A missing "active" key gives null, which is not the same as false.
     */
    @Keep
    data class ConfigData(
        val active: Boolean?
    )

    @Keep
    data class MallBarData(
        val mallTabUrl: String?
    )

    @Keep
    data class TabItemInfo(
        val text: String?,
        val textColorNormal: String?,
        val textColorSelected: String?,
        val iconSelectedLottieUrl: String?,
        val iconNormalUrl: String?,
        val iconSelectedUrl: String?
    )
}
