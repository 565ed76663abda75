/*
 * Maps each home-page module to a numeric type, the module name string that identifies it on the
 * server side, and an optional local module name. The enum holds only constants and has no lookup
 * logic of its own.
 */
package com.tmall.campus.home.main

/**
 * The type numbers are not the enum ordinals: 4 and 5 are unused and the footer jumps to 99.
 * moduleName defaults to null.
 */
enum class HomeModuleType(val type:Int,val serverModuleName:String,val moduleName :String? =null) {
    TYPE_PRODUCT_BANNER(0,"banner-resource-code"),
    TYPE_QUICK_LINK(1,"quick-link-resource-code"),
    TYPE_MEMBER_BENEFITS(2,"membership-benefits-resource-code"),
    TYPE_WAIST_BANNER(3,"waist-cincher-resource-code"),
    /**
     * Only four entries set moduleName: this one, TYPE_COMMODITY_MODULE, TYPE_RECOMMEND_AD and
     * TYPE_INLIST_AD.
     */
    TYPE_COMMODITY_OPERATION(6,"commodity-operation-resource-code", "operating_commodity"),
    TYPE_MEMBER_GUIDE_CODE(7,"member-guide-resource-code"),
    TYPE_NORMAL_BANNER(8,"normal-banner-resource-code"),
    TYPE_COMMODITY_MODULE(9,"item-recommend", "commodity"),
    TYPE_STORE_OPERATE(10,"store-benefit"),
    TYPE_FEEDS_CHANNEL(11,"feeds-channel-code"),


    /**
     * Unlike the hyphenated codes above, the ad entries use underscored server names.
     */
    TYPE_GIRDLE_AD(12,"girdle_ad"),
    TYPE_RECOMMEND_AD(13,"recommend_commodity_ad","recommend_commodity_ad"),
    TYPE_INLIST_AD(14,"inlist_commodity_ad","inlist_commodity_ad"),

    //新人会员专享权益
    TYPE_NEW_USER_EQUALITY_ENTRANCE(15,"new-user-equity-entrance-code"),
    //普通会员权益&秒杀活动 底部bar
    TYPE_MEMBER_CODE(16,"member-code"),
    //秒杀
    TYPE_SECKILL(17,"seckill-banner-block"),
    //大促讯案
    TYPE_GRAND_PROMOTION(18,"grand-promotion"),
    TYPE_NEW_USER_EQUALITY_ENTRANCE_SECOND(19,"new-user-equity-entrance-code-second"),
    TYPE_GARDEN_STORE_LIST(20,"garden-store-list"),
    TYPE_ASSOCIATED_STORE_LIST(21,"associated-store-list"),
    /**
     * The footer sits at 99, well apart from the content module numbers.
     */
    TYPE_NO_MORE_FOOTER(99,"loading-footer");

}
