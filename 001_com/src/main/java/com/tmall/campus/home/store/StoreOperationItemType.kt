package com.tmall.campus.home.store

/**
 * Each constant names one operation entry on the store card, and the last one opens the store
 * itself.
 */
enum class StoreOperationItemType {

    /** 会员 */
    MEMBERSHIP_PRICE_GOODS,

    /** 特惠*/
    SPECIAL_OFFER_GOODS,

    /**满件减*/
    FULL_REDUCTION_GOODS,

    /** 省钱袋*/
    SAVE_MONEY_COUPON_BAG,

    /** 优惠券中心*/
    COUPON_CENTER,

    /** 拼团减*/
    GROUP_BUYING_COUPON,

    /** 进入店内*/
    TO_STORE
}
