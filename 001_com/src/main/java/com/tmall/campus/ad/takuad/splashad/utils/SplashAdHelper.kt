/*
 * Answers whether each splash-style program ad slot may show now. Each check delegates to
 * ProgramConfigUtils.checkProgramAd with the programNode of one AdConfigNode and no index. When
 * the stored date is not today, that call resets the node's stored count, close flag and date. So
 * these checks also write state rather than only reading it.
 */
package com.tmall.campus.ad.takuad.splashad.utils

import com.tmall.campus.ad.enums.AdConfigNode
import com.tmall.campus.ad.takuad.utils.ProgramConfigUtils

object SplashAdHelper {

    /**
     * 检查程序广告 : VOC 开屏广告
     */
    fun checkVocColdAd(): Boolean {
        return ProgramConfigUtils.checkProgramAd(AdConfigNode.VOC_COLD_SPLASH.programNode)
    }

    /**
     * 检查程序广告 : VOC 热启广告
     */
    fun checkVocHotAd(): Boolean {
        return ProgramConfigUtils.checkProgramAd(AdConfigNode.VOC_HOT_SPLASH.programNode)
    }

    /**
     * 检查程序广告 : zm 开屏广告
     */
    fun checkZMColdAd(): Boolean {
        return ProgramConfigUtils.checkProgramAd(AdConfigNode.ZM_TAKU_POP.programNode)
    }

    /**
     * 检查程序广告 : zm 热启广告
     */
    fun checkZMHotAd(): Boolean {
        return ProgramConfigUtils.checkProgramAd(AdConfigNode.ZM_TAKU_HOTSPLASH.programNode)
    }

    /**
     * 检查程序广告开屏广告
     */
    fun checkTakuColdAd(): Boolean {
        return ProgramConfigUtils.checkProgramAd(AdConfigNode.CF_COLD_SPLASH.programNode)
    }

    /**
     * 检查程序广告 热启广告
     */
    fun checkTakuHotAd(): Boolean {
        return ProgramConfigUtils.checkProgramAd(AdConfigNode.CF_HOT_SPLASH.programNode)
    }

}
