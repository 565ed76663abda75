/*
 * Reads the string stored under "post_recommend_cache" and parses it with fastjson into
 * RecommendUserInfo. A missing or blank value, or any exception, yields null.
 */
package com.tmall.campus.community.community.ui

import com.alibaba.fastjson.JSON
import com.tmall.campus.ui.bean.RecommendUserInfo
import com.tmall.campus.utils.kv.KVPreferences

private fun recommendCache(): RecommendUserInfo? {
    var recommendUserInfo: RecommendUserInfo? = null
    try {
        KVPreferences.get("post_recommend_cache", "")?.let {
            if (it.isNotBlank()) recommendUserInfo =
                JSON.parseObject(it, RecommendUserInfo::class.java)
        }
    } catch (e: Exception) {
    }
    return recommendUserInfo
}
