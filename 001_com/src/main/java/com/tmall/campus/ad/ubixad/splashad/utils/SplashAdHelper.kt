/*
 * Reports, for each splash channel and start type, whether an ad is being served. Each method
 * passes one fixed AdConfigNode's programNode to ProgramConfigUtils.checkProgramAd and returns
 * that result unchanged.
 */
package com.tmall.campus.ad.ubixad.splashad.utils

import com.tmall.campus.ad.enums.AdConfigNode
import com.tmall.campus.ad.ubixad.utils.ProgramConfigUtils

/**
 * 对于各开屏频道是否有投放逻辑处理
 */
object SplashAdHelper {

    /**
     * 判断VOC冷启动项目开屏是否有投放
     */
    fun checkVocColdAd(): Boolean {
        return ProgramConfigUtils.checkProgramAd(AdConfigNode.VOC_COLD_SPLASH.programNode)
    }

    /**
     * 判断VOC热启动项目开屏是否有投放
     */
    fun checkVocHotAd(): Boolean {
        return ProgramConfigUtils.checkProgramAd(AdConfigNode.VOC_HOT_SPLASH.programNode)
    }

    /**
     * 判断ZM项目冷启动开屏是否有投放
     */
    fun checkZMColdAd(): Boolean {
        // The ZM cold check reads the ZM_TAKU_POP node.
        return ProgramConfigUtils.checkProgramAd(AdConfigNode.ZM_TAKU_POP.programNode)
    }

    /**
     * 判断ZM项目热启动开屏是否有投放
     */
    fun checkZMHotAd(): Boolean {
        return ProgramConfigUtils.checkProgramAd(AdConfigNode.ZM_TAKU_HOTSPLASH.programNode)
    }

    /**
     * 判断CF冷启动项目开屏是否有投放
     */
    fun checkTakuColdAd(): Boolean {
        // Both Taku-named checks read the CF nodes, cold and hot respectively.
        return ProgramConfigUtils.checkProgramAd(AdConfigNode.CF_COLD_SPLASH.programNode)
    }

    /**
     * 判断CF热启动项目开屏是否有投放
     */
    fun checkTakuHotAd(): Boolean {
        return ProgramConfigUtils.checkProgramAd(AdConfigNode.CF_HOT_SPLASH.programNode)
    }
}
