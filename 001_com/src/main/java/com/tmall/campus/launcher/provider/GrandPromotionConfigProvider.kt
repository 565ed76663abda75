/*
 * Fetches promotion configuration for the current environment and copies three image and link
 * values into ConfigKVPreferences. getGrandPromotionConfig launches getGrandPromotion on
 * GlobalScope, so callers return at once and get no result. getGrandPromotion picks an id and
 * frame id pair, requests data from InitJobRepository, and reads planData from the first resource
 * frame. When planData is absent, clearConfig resets all three keys to empty strings. Parsed data
 * is written by saveConfig.
 */
package com.tmall.campus.launcher.provider

import com.alibaba.fastjson.JSON
import com.tmall.campus.launcher.api.InitJobRepository
import com.tmall.campus.logger.Logger
import com.tmall.campus.utils.AppInfo
import com.tmall.campus.utils.bean.GXZConfigInfo
import com.tmall.campus.utils.kv.ConfigKVPreferences
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

/**
 * 大促配置提供者
 * 从接口获取大促配置并存储到KV
 * 支持多环境：通过 AppInfo.env 区分线上(0)和预发(其余)环境
 */
object GrandPromotionConfigProvider {

    const val TAG = "GrandPromotionConfigProvider"

    /**
     * Preview and online ids come in pairs. AppInfo.env selects both members of a pair together,
     * so id and frameId belong to the same environment.
     */
    const val GRAND_PROMOTION_PRE_ID = "157"
    const val GRAND_PROMOTION_ONLINE_ID = "158"
    const val GRAND_PROMOTION_PRE_FRAME_ID = "402"
    const val GRAND_PROMOTION_ONLINE_FRAME_ID = "403"

    /**
     * 获取大促配置（异步执行）
     */
    fun getGrandPromotionConfig() {
        // The launched coroutine is not bound to any caller scope, so nothing waits for it or
        // cancels it.
        GlobalScope.launch {
            getGrandPromotion()
        }
    }

    /**
     * 获取大促配置（协程方式）
     */
    suspend fun getGrandPromotion() {
        // 根据环境选择 ID：线上(0) -> 线上ID，其余 -> 预发ID
        val id: String
        val frameId: String
        if (AppInfo.env == 0) {
            id = GRAND_PROMOTION_ONLINE_ID
            frameId = GRAND_PROMOTION_ONLINE_FRAME_ID
        } else {
            id = GRAND_PROMOTION_PRE_ID
            frameId = GRAND_PROMOTION_PRE_FRAME_ID
        }

        val repository = InitJobRepository
        val requestResult = repository.getGxzData(id, frameId)
        // A null or unsuccessful response leaves the stored values untouched. A missing planData,
        // by contrast, clears them.
        if (requestResult != null && requestResult.isSuccessful()) {
            try {
                val gxzConfigInfo: GXZConfigInfo? = requestResult.data
                val frameData = gxzConfigInfo?.resourceFrameList?.firstOrNull()
                val planData = frameData?.planData
                if (planData == null) {
                    clearConfig()
                    return
                }
                // planData is turned back into text with toString and then parsed as
                // GrandPromotionData. A null parse result writes nothing. A parse exception is
                // logged and also keeps the old values.
                val promotionData = JSON.parseObject(planData.toString(), GrandPromotionData::class.java)
                if (promotionData != null) {
                    saveConfig(promotionData)
                }
            } catch (e: Exception) {
                Logger.e(TAG, "Parse grand promotion data error: ${e.message}")
            }
        }
    }

    /**
     * A missing section or URL is stored as an empty string, so every save overwrites all three
     * keys.
     */
    fun saveConfig(data: GrandPromotionData) {
        ConfigKVPreferences.putString(
            "memberCodePicUrl",
            data.memberCode?.picUrl ?: ""
        )
        ConfigKVPreferences.putString(
            "scanPicUrl",
            data.scan?.picUrl ?: ""
        )
        ConfigKVPreferences.putString(
            "scanLinkUrl",
            data.scan?.linkUrl ?: ""
        )
    }

    fun clearConfig() {
        ConfigKVPreferences.putString("memberCodePicUrl", "")
        ConfigKVPreferences.putString("scanPicUrl", "")
        ConfigKVPreferences.putString("scanLinkUrl", "")
    }
}
