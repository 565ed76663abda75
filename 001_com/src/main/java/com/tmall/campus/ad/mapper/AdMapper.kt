/*
 * Pulls ad resource URLs and slot identifiers out of an AdResourceCode response by matching each
 * frame's plan against AdNode values. Every method walks nullable frames, plans and resources,
 * skipping nulls. Each one catches any exception, prints it and returns what it has gathered so
 * far, or false. getProgramFeedAdLocation reads a comma-separated cloud config instead of the
 * response.
 */
package com.tmall.campus.ad.mapper

import com.tmall.campus.ad.bean.AdResourceCode
import com.tmall.campus.ad.enums.AdConfigNode
import com.tmall.campus.ad.enums.AdNode
import com.tmall.campus.configcenter.ConfigUtils

/**
 * <p>广告资源响应包装类转换器</p>
 */
internal object AdMapper {

    /**
     * <P>获取开屏广告下载资源地址</p>
     */
    fun getAdDownloadUrl(data: AdResourceCode?): MutableList<String> {
        // Returned even after an exception, so a failure midway yields the URLs collected before
        // it.
        val list = mutableListOf<String>()
        try {
            data?.resourceFrameList?.forEach {
                // Only SPLASH frames count; for resources with urls "a", " " and null, the result
                // is ["a"], with order and duplicates kept.
                if (it?.planData?.node == AdNode.SPLASH.node) {
                    it.planData?.resources?.forEach {
                        it?.url?.let { if (it.isNotBlank()) list.add(it) }
                    }
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return list
    }

    /**
     * Applies the same blank and null filtering as getAdDownloadUrl, but to an already flat
     * resource list.
     */
    fun getResourceUrlList(data: List<AdResourceCode.ResourceData?>): MutableList<String> {
        val list = mutableListOf<String>()
        try {
            data.forEach {
                it?.url?.let { if (it.isNotBlank()) list.add(it) }
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return list
    }

    /**
     * Returns true at the first matching frame, and false for null data, a null frame list, no
     * match or an exception.
     */
    fun splashResourceExist(data: AdResourceCode?): Boolean {
        try {
            data?.resourceFrameList?.forEach {
                if (it?.planData?.type == AdNode.SPLASH.node) {
                    return true
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return false
    }

    /**
     * <p>获取运营信息流广告位id位置</P>
     */
    fun getOperateFeedAdLcation(data: AdResourceCode?): MutableList<String> {
        // Each entry is the INLIST node joined to the resource location by "_", e.g. location 3
        // gives "<node>_3". Locations are not checked for blankness and duplicates are kept.
        val list = mutableListOf<String>()
        try {
            data?.resourceFrameList?.forEach {
                if (it?.planData?.node == AdNode.INLIST.node) {
                    it.planData?.resources?.forEach {
                        it?.location?.let {
                            list.add(AdNode.INLIST.node + "_" + it)
                        }
                    }
                }

            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return list
    }

    /**
     * <p>获取信息流广告位id</P>
     * 读取云控中的ubix_feed_ad_location配置
     */
    fun getProgramFeedAdLocation(): List<String> {
        // Any failure in reading or splitting the config falls through to the empty list below.
        try {
            // An empty config splits into one empty element, which is dropped along with any other
            // blank element, giving an empty list.
            return ConfigUtils.readStringConfig("ubix_feed_ad_location", "")
                .split(",")
                .filter { it.isNotBlank() }
                .map { AdConfigNode.INDEX_ITEM.programNode + "_" + it }
        } catch (e: Exception) {
        }
        return emptyList()
    }
}
