/*
 * Enumerates seven ad module kinds, each holding its string name in module, spelled with the exact
 * capitalisation shown.
 */
package com.tmall.campus.ad.enums

/**
 * 模块
 */
enum class AdModule(val module: String) {
    OPEN_SCREEN_ADS("Open_screen_ads"), GRIDLE_ADS("Gridle_ads"), MEMBERCODE_ADS("Membercode_ads"), AD_ITEMINFO_PAGE("Ad_iteminfo_page"), AD_ITEMFLOW_PAGE("Ad_itemflow_page"),OPERATE_AD_BANNER("operate_ad_banner"), OPERATE_AD_POP("operate_ad_pop")
}
