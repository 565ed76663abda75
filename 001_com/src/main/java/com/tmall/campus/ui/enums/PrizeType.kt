package com.tmall.campus.ui.enums

/**
 * Each value is the lowercase prize type string; NOT_AWARD is a value of its own for a draw with
 * no prize rather than a missing one.
 */
enum class PrizeType(val value : String) {
    //美妆
    LAFITE_COUPON("lafite_coupon"),
    //店铺
    SELLER_COUPON("seller_coupon"),
    //电单车
    ELECT_BIKE_CARD("elect_bike_card"),
    //微店
    WEI_DIAN_COUPON("wei_dian_coupon"),
    //单车卡
    SCOOTER_BIKE_CARD("scooter_bike_card"),
    //洗护送
    PLATFORM_WASH_COUPON("platform_wash_coupon"),
    //自行车租赁
    BICYCLE_CARD("bicycle_card"),
    //慈善商品
    CHARITY_GOODS("charity_goods"),
    //虚拟实物
    VIRTUAL_GOODS("virtual_goods"),
    //C端商品
    EC_LATOUR("ec_latour"),
    //能量卡
    ENERGY_CARD("energy_card"),
    //没有中奖
    NOT_AWARD("not_award"),

    /**
     * POINT has no label comment and a trailing comma follows it, which Kotlin allows in an enum
     * with no body.
     */
    POINT("point"),
}
