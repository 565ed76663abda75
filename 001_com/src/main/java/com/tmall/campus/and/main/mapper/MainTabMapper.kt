/*
 * Flattens a tab bar configuration into the list of its non-blank image URLs, in a fixed order
 * within each tab.
 */
package com.tmall.campus.and.main.mapper

import com.tmall.campus.home.bean.MainTabInfo

object MainTabMapper {
    fun getTabResourceUrl(data: MainTabInfo?): List<String> {
        return try {
            data?.let {
                // Null tabs or fields drop out here, and a null config yields an empty list.
                listOfNotNull(
                    it.home?.selectUrl,
                    it.home?.unselectUrl,
                    it.community?.selectUrl,
                    it.community?.unselectUrl,
                    it.community?.highPrioritySelectUrl,
                    it.mall?.selectUrl,
                    it.mall?.unselectUrl,
                    it.flower?.selectUrl,
                    it.flower?.unselectUrl,
                    it.profile?.selectUrl,
                    it.profile?.unselectUrl,
                    it.background?.url
                ).filter { url -> url.isNotBlank() }
            } ?: emptyList()
        } catch (e: Exception) {
            e.printStackTrace()
            // Any exception is printed and returned as no URLs rather than thrown.
            emptyList()
        }
    }
}
