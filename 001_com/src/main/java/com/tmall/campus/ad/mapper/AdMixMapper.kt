/*
 * Builds the mixed ad feed. Operation resources come first, capped by AdConfigManager's top limit,
 * and programmatic ads from ubix or taku follow, each wrapped in a ResourceData.
 * getRemainProgramCount works out how many slots the cap leaves for programmatic ads. The two
 * checks classify a list by whether an entry has neither programmatic field (operation data) or
 * has either one (programmatic data).
 */
package com.tmall.campus.ad.mapper

import com.anythink.nativead.api.NativeAd
import com.tmall.campus.ad.bean.AdResourceCode
import com.tmall.campus.ad.manager.AdConfigManager
import com.zaltelio.adtype.nativead.api.UMNNativeAdBean

/**
 * <p>广告混排数据转换</p>
 */
internal object AdMixMapper {

    fun ubixTransform(data: AdResourceCode.AdResource?, programData: List<UMNNativeAdBean>): List<AdResourceCode.ResourceData> {
        val result = mutableListOf<AdResourceCode.ResourceData>()
        val topLimit = AdConfigManager.getTopLimit()
        //运营资源最多取 topLimit 个
        for (it in data?.resources.orEmpty()) {
            it?.let { result.add(it) }
            if (result.size >= topLimit) break
        }

        //追加程序化广告数据
        programData.forEach {
            result.add(AdResourceCode.ResourceData(ubixData = it))
        }

        return result
    }

    fun takuTransform(data: AdResourceCode.AdResource?, takuAdData: List<com.anythink.nativead.api.NativeAd>): List<AdResourceCode.ResourceData> {
        val result = mutableListOf<AdResourceCode.ResourceData>()
        val topLimit = AdConfigManager.getTopLimit()
        //运营资源最多取 topLimit 个
        for (it in data?.resources.orEmpty()) {
            it?.let { result.add(it) }
            if (result.size >= topLimit) break
        }

        //追加程序化广告数据
        takuAdData.forEach {
            result.add(AdResourceCode.ResourceData(takuAdData = it))
        }

        return result
    }

    /**
     * Unlike the transforms, this counts null resource entries too. With topLimit 5 and 2
     * resources, topCount is 3 and the result is min(3, programCount). With 5 or more resources,
     * the result is 0.
     */
    fun getRemainProgramCount(data: AdResourceCode.AdResource?, programCount: Int): Int {
        var topCount = AdConfigManager.getTopLimit()
        //运营资源最多取 topLimit 个
        for (it in data?.resources.orEmpty()) {
            topCount -= 1
            if (topCount <= 0) break
        }

        return (topCount).coerceAtMost(programCount)
    }

    /**
     * An entry with neither ubixData nor takuAdData counts as an operation resource. An empty list
     * gives false.
     */
    fun isExitOperateData(list: List<AdResourceCode.ResourceData>): Boolean {
        if (list.isNotEmpty()) {
            list.forEach {
                if (it.ubixData == null && it.takuAdData == null) {
                    return true
                }
            }
        }

        return false
    }

    /**
     * True as soon as one entry carries ubix or taku data.
     */
    fun isExistProgramData(list: List<AdResourceCode.ResourceData>): Boolean {
        if (list.isNotEmpty()) {
            list.forEach {
                if (it.ubixData != null || it.takuAdData != null) {
                    return true
                }
            }
        }

        return false
    }

}
