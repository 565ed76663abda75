package com.tmall.campus.ad.enums

/**
 * 节点
 */
enum class AdConfigNode(val programNode: String) {

    /**
     * Each programNode string is the key for this slot in the ad config, so renaming a value
     * changes which config entry it matches.
     */
    POP("pop"), // ubix pop弹窗
    HOTSPLASH("hotSplash"), // ubix 热启动resSceneId
    ZM_TAKU_POP("takuPop"), // taku 掌门pop弹窗
    ZM_TAKU_HOTSPLASH("takuHotSplash"), // taku 掌门热启动resSceneId
    CF_COLD_SPLASH("cfColdSplash"), // cf 冷启动
    CF_HOT_SPLASH("cfHotSplash"), // cf 热启动
    VOC_COLD_SPLASH("vocColdSplash"), // 跳蚤冷启动
    VOC_HOT_SPLASH("vocHotSplash"), // 跳蚤热启动
    INDEX_GIRDLE("index_girdle"), // 首页金刚区
    INDEX_ITEM("index_item"), // 首页item
    PAY_SUCCESS_PAGE("pay_success_page"), // 下单成功页
    MINEBANNER("mineBanner"), // 我的banner
    MINEINSERT("mineInsert"), // 我的插屏广告
    MEMBER("member"), // 会员中心
    HOMEINSERT("homeInsert"), // 首页信息流
    SCANBANNER("scanBanner"), // 扫一扫banner
}
