/*
 * Nullable model of the main tab bar: images and extras for five tabs, a bar background and an
 * end-time string; a null home tab counts as having empty URLs.
 */
package com.tmall.campus.home.bean

import androidx.annotation.Keep

@Keep
data class MainTabInfo(
    val home: TabInfo?,
    val community: TabInfo?,
    val mall: TabInfo?,
    val flower: TabInfo?,
    val profile: TabInfo?,
    val background: NavigationBarInfo?,
    val endTime: String?
) {
    /**
     * tab url 是否都为空
     */
    fun isHomeUrlsEmpty(): Boolean = (home?.selectUrl.isNullOrBlank()
            && home?.unselectUrl.isNullOrBlank())

    /**
     * tag is the only mutable field here.
     */
    @Keep
    data class TabInfo(
        val selectUrl: String?,
        val unselectUrl: String?,
        var tag: String?,
        val highPrioritySelectUrl: String?,
        val activityImageUrl: String?,
        val activityJumpUrl: String?
    )

    @Keep
    data class NavigationBarInfo(
        val url: String?
    )
}
