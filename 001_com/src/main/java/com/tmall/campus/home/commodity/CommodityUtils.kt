package com.tmall.campus.home.commodity

import com.alibaba.fastjson.JSON
import com.anythink.nativead.api.NativeAd
import com.tmall.campus.ad.CampusAd
import com.tmall.campus.ad.enums.AdNode
import com.tmall.campus.home.commodity.bean.CommodityInfo
import com.tmall.campus.home.main.bean.FeedsChannelResourceCode
import com.tmall.campus.utils.kv.KVPreferences

object CommodityUtils {

    const val KEY_OPERATION_COMMODITY = "operation_commodity_list"

    const val KEY_FEEDS_CHANNEL = "commodity_feeds_channel"

    /**
     * 解析首页频道 tab
     *
     * @return [FeedsChannelResourceCode.FeedsChannel] 列表，如果解析失败则返回 null
     */
    fun resolveFeedsChannel(): List<FeedsChannelResourceCode.FeedsChannel>? {
        // A missing key reads as an empty string; any parse failure yields null instead of
        // throwing.
        return try {
            JSON.parseArray(
                KVPreferences.get(KEY_FEEDS_CHANNEL, ""),
                FeedsChannelResourceCode.FeedsChannel::class.java
            )
        } catch (e: Exception) {
            null
        }
    }

    /**
     * 获取第一个频道 tab 的 channel type
     *
     * @return 第一个频道 tab 的 channel type，如果解析失败则返回 null
     */
    fun getFirstFeedsChannel(): String? {
        return try {
            resolveFeedsChannel()?.firstOrNull()?.channelType
        } catch (e: Exception) {
            null
        }
    }

    /**
     * 解析配置中的运营商品信息
     *
     * @return [CommodityInfo] 列表，如果解析失败则返回 null
     */
    fun resolveOperationCommodity(): List<CommodityInfo>? {
        // Same contract as the channel parse: absent or malformed config gives null.
        return try {
            JSON.parseArray(KVPreferences.get(KEY_OPERATION_COMMODITY, ""), CommodityInfo::class.java)
        } catch (e: Exception) {
            null
        }
    }

    /**
     * 构建商品卡片 Ad [CommodityInfo]
     *
     * 不一定保证构建成功，如果从 [CampusAd] 获取 adid 失败则返回 null。
     *      若 adid 获取成功则构建 [CommodityInfo] 不会出现构建失败
     *
     * @param type 商品卡片类型
     * @param adNode 内嵌广告位点位
     * @param programNode 开屏广告位点位
     * @param location 内嵌广告轮次索引
     * @param adData 自渲染广告商品卡 ad内容数据
     * @return                  [CommodityInfo]，如果构建失败则返回 null
     */
    fun getCommodityAd(
        type: String,
        adNode: String?,
        programNode: String? = null,
        location: Int? = null,
        adData: NativeAd? = null,
    ): CommodityInfo? {
        // The ad card is built only when a non-blank adid comes back; blank or null adid yields
        // null.
        val adid = CampusAd.getAdid(adNode, location = location, programNode = programNode)

        return if (!adid.isNullOrBlank()) {
            makeAdCommodityInfo(
                type = type,
                adId = adid,
                location = location,
                adData = adData,
            )
        } else {
            null
        }
    }

    /**
     * 构建商品卡片 Ad [CommodityInfo]
     */
    fun makeAdCommodityInfo(
        type: String,
        adId: String,
        location: Int? = null,
        adData: NativeAd? = null,
    ): CommodityInfo {
        return CommodityInfo(
            type, null, null, null, null, null, null, null, null, null, null, null, null, null,
            adId = adId,
            location = location,
            takuData = adData,
        )
    }

    /**
     * Spacing between in-list ads comes from the INLIST node extension; missing or non-numeric
     * values fall back to 5.
     */
    fun getAdInterval(): Int {
        return CampusAd.getExtension(AdNode.INLIST.node, "interval")?.toIntOrNull() ?: 5
    }

    fun isInListAdLoop(): Boolean {
        // Only the exact strings "true" or "false" count; anything else, or absence, means no
        // loop.
        return CampusAd.getExtension(AdNode.INLIST.node, "inlistLoop")?.toBooleanStrictOrNull() ?: false
    }

    fun getResourceCount(): Int? {
        return CampusAd.getResourceCount(AdNode.INLIST.node)
    }

    /**
     * 获取内嵌广告位的位置
     *
     * @param adNode 内嵌广告位点位
     * @return adLocation 列表
     */
    fun getAdLocation(adNode: String): List<String> {
        return CampusAd.getAdLocation(adNode)
    }
}
