package com.tmall.campus.home.store.bean

/**
 * Kind of entry in the store operation module, from member-price goods through coupon entries to
 * takeaway and in-store.
 */
enum class StoreOperationItemType {
    /**会员价商品 */
    MEMBERSHIP_PRICE_GOODS,
    /**特惠商品 */
    SPECIAL_OFFER_GOODS,
    /**满减商品 */
    FULL_REDUCTION_GOODS,
    /**省钱券包 */
    SAVE_MONEY_COUPON_BAG,
    /**领券中心 */
    COUPON_CENTER,
    /**外卖 */
    TAKEAWAY,
    /**到店 */
    TO_STORE
}
