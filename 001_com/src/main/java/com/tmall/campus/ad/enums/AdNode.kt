package com.tmall.campus.ad.enums

/**
 * 节点
 */
enum class AdNode(val node: String) {

    /**
     * Each node string identifies an ad position; several values also appear in AdConfigNode, so
     * keep shared spellings in step.
     */
    SPLASH("splash"), // 开屏
    GIRDLE("girdle"),
    RECOMMAND("recommand"),
    INLIST("inlist"), // 信息流
    MEMBER("member"), // 会员区
    PAYSUCCESS("paySuccess"), // 下单成功页
    WASHHOME("washHome"), // 洗衣首页
    MINEBANNER("mineBanner"), // 我的banner
    MINEINSERT("mineInsert"), // 我的插屏广告
    SCANBANNER("scanBanner"), // 扫一扫banner
    SPLASHDYNAMIC("splashDynamic"), // 首页动态开屏
}
