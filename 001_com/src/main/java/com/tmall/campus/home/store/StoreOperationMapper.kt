/*
 * Turns one stored StorePromotion payload into layout rows and display values for a store's
 * promotion area. Callers set the payload with setData or the public data field; getArrange then
 * counts the valid entries of each promotion kind through the getValid* filters and builds an
 * ordered list of ArrangeInfo rows: coupon rows first, then a membership-price row or
 * special-offer/full-reduction rows, then a TO_STORE row. The exists checks, jump-URL getters and
 * description getters recompute the same counts from the shared payload, so their answers follow
 * whatever was set last. Each getValid* filter takes an optional argument that replaces the
 * matching part of the stored payload, so a payload can be checked without storing it. Because
 * this is a singleton object with mutable state, all callers share one payload.
 */
package com.tmall.campus.home.store

import com.tmall.campus.home.store.StoreOperateResourceCode.CouponBagPromotionInfo
import com.tmall.campus.home.store.StoreOperateResourceCode.CouponCenterInfo
import com.tmall.campus.home.store.StoreOperateResourceCode.CouponListPromotion
import com.tmall.campus.home.store.StoreOperateResourceCode.CouponPack
import com.tmall.campus.home.store.StoreOperateResourceCode.GroupBuyingInfo
import com.tmall.campus.home.store.StoreOperateResourceCode.GroupBuyingItem
import com.tmall.campus.home.store.StoreOperateResourceCode.LimitedTimeActivityInfo
import com.tmall.campus.home.store.StoreOperateResourceCode.LimitedTimeActivityItem
import com.tmall.campus.home.store.StoreOperateResourceCode.MembershipPriceItem
import com.tmall.campus.home.store.StoreOperateResourceCode.MembershipPromotion
import com.tmall.campus.home.store.StoreOperateResourceCode.PromotionDesc
import com.tmall.campus.home.store.StoreOperateResourceCode.StorePromotion
import com.tmall.campus.home.store.StoreOperateResourceCode.TakeawayCategory
import com.tmall.campus.home.store.StoreOperateResourceCode.TakeawayInfo
import kotlin.math.min
import unnamed.ArrangeInfo

object StoreOperationMapper {
    const val MAX_STORE_COUPON_SIZE = 2

    /**
     * Only SHOP and ITEM are read in this object, where they are matched against
     * LimitedTimeActivityItem.type in getValidFRGoods and getValidSOGoods.
     */
    const val TYPE_FULL_REDUCTION = "SHOP"
    const val TYPE_SPECIAL_ITEM = "ITEM"
    const val TYPE_COUPON_PACK = "PACK"
    const val TYPE_COUPON_CENTER = "CENTER"
    const val TYPE_COUPON_GROUP_BUY = "GROUP_BUY"
    const val TYPE_GARDEN_COUPON = "GARDEN_COUPON"
    const val TYPE_TAKEAWAY_COUPON = "TAKEAWAY_COUPON"

    @JvmField
    var data: StorePromotion? = null

    fun setData(data: StorePromotion) {
        this.data = data
    }

    /**
     * Rows are appended in a fixed order: coupons, then goods, then TO_STORE. Example: membership
     * 0, special offer 2, full reduction 1 gives whatever coupon rows apply, then
     * SPECIAL_OFFER_GOODS 2 at 0.75 and FULL_REDUCTION_GOODS 1 at 0.25, then TO_STORE with number
     * 3.
     */
    fun getArrange(): List<ArrangeInfo> {
        val resultList = arrayListOf<ArrangeInfo>()
        val membershipGoodsNumber = getMembershipGoodsNumber()
        val couponBagNumber = getCouponBagNumber()
        val couponCenterNumber = getCouponCenterNumber()
        val groupBuyingNumber = getGroupBuyingCouponNumber()
        val specialOfferNumber = getSpecialOfferGoodsNumber()
        val fullReductionNumber = getFullReductionGoodsNumber()

        resultList.addAll(
            handleCouponArrange(
                couponBagNum = couponBagNumber,
                couponCenterNum = couponCenterNumber,
                groupBuyingNum = groupBuyingNumber
            )
        )

        // Membership goods take precedence: when any are valid, the special-offer and
        // full-reduction counts do not count toward this number and do not produce rows.
        val toStoreViewNumber = if (membershipGoodsNumber > 0) {
            membershipGoodsNumber
        } else {
            specialOfferNumber + fullReductionNumber
        }

        if (toStoreViewNumber > 0) {
            // Small counts are kept as is, larger ones are snapped to 4 or 8
            val columnCount = when (toStoreViewNumber) {
                in 1..3 -> toStoreViewNumber
                in 4..7 -> 4
                else -> 8
            }
            // The membership row is capped at 4 independently of columnCount. For example, 6
            // membership goods give a row number of 4 and a TO_STORE number of 4, and 9 give 4 and
            // 8.
            if (membershipGoodsNumber > 0) {
                resultList.add(
                    ArrangeInfo(
                        type = StoreOperationItemType.MEMBERSHIP_PRICE_GOODS,
                        number = min(4, membershipGoodsNumber),
                        ratio = 1f
                    )
                )
            } else {
                resultList.addAll(
                    handleLimitedTimeDiscountArrange(
                        specialOfferNumber = specialOfferNumber,
                        fullReductionNumber = fullReductionNumber
                    )
                )
            }
            // TO_STORE is added only when some goods row was added above, and it is always the
            // last row.
            resultList.add(
                ArrangeInfo(
                    type = StoreOperationItemType.TO_STORE,
                    number = columnCount,
                    ratio = 1f
                )
            )
        }

        return resultList
    }

    /**
     * Each count getter reruns its filter over the stored payload, so every call costs a full pass
     * over the list.
     */
    fun getMembershipGoodsNumber(): Int {
        return getValidMSGoods().size
    }

    fun getSpecialOfferGoodsNumber(): Int {
        return getValidSOGoods().size
    }

    fun getFullReductionGoodsNumber(): Int {
        return getValidFRGoods().size
    }

    fun getCouponBagNumber(): Int {
        return getValidCouponBags().size
    }

    fun getCouponCenterNumber(): Int {
        return getValidCouponCenters().size
    }

    fun getGroupBuyingCouponNumber(): Int {
        return getValidGroupBuyingCoupons().size
    }

    /**
     * True when any row in the list has the MEMBERSHIP_PRICE_GOODS type. An empty list gives
     * false.
     */
    fun isMembershipExists(arrangeList: List<ArrangeInfo>): Boolean {
        val moduleSet = mutableSetOf<StoreOperationItemType>()
        arrangeList.forEach {
            moduleSet.add(it.type)
        }

        return moduleSet.contains(StoreOperationItemType.MEMBERSHIP_PRICE_GOODS)
    }

    /**
     * Reads the raw category list instead of getValidTakeawaysCategories. A non-empty list whose
     * entries are all null or blank-named still returns true.
     */
    fun isTakeawayExists(): Boolean {
        return !data?.takeawayInfo?.categoryList.isNullOrEmpty()
    }

    /**
     * True when the list holds a TO_STORE row or any of the three coupon rows that
     * handleCouponArrange can produce.
     */
    fun isToStoreExists(arrangeList: List<ArrangeInfo>): Boolean {
        val moduleSet = mutableSetOf<StoreOperationItemType>()
        arrangeList.forEach {
            moduleSet.add(it.type)
        }

        return moduleSet.contains(StoreOperationItemType.TO_STORE) ||
            moduleSet.contains(StoreOperationItemType.GROUP_BUYING_COUPON) ||
            moduleSet.contains(StoreOperationItemType.SAVE_MONEY_COUPON_BAG) ||
            moduleSet.contains(StoreOperationItemType.COUPON_CENTER)
    }

    /**
     * Uses the same precedence as getArrange: the membership URL when any membership goods are
     * valid, otherwise the limited-time URL when either discount kind has goods, otherwise null.
     */
    fun getToStoreJumpUrl(): String? {
        return if (getMembershipGoodsNumber() > 0) {
            data?.membershipPromotion?.jumpUrl
        } else if (getSpecialOfferGoodsNumber() > 0 || getFullReductionGoodsNumber() > 0) {
            data?.limitedTimeActivity?.jumpUrl
        } else {
            null
        }
    }

    /**
     * Unlike getToStoreJumpUrl, there is no fallback to the limited-time activity.
     */
    fun getNonPaidMemberJumpUrl(): String? {
        return if (getMembershipGoodsNumber() > 0) {
            data?.membershipPromotion?.jumpUrl
        } else {
            null
        }
    }

    /**
     * Mirrors getToStoreJumpUrl's branch order, so the description and the URL always come from
     * the same promotion.
     */
    fun getToStorePromotionDesc(): PromotionDesc? {
        return if (getMembershipGoodsNumber() > 0) {
            data?.membershipPromotion?.promotionDesc
        } else if (getSpecialOfferGoodsNumber() > 0 || getFullReductionGoodsNumber() > 0) {
            data?.limitedTimeActivity?.promotionDesc
        } else {
            null
        }
    }

    /**
     * Returns null when no coupon pack passes getValidCouponBags, even if the promotion itself
     * carries a URL.
     */
    fun getCouponPackJumpUrl(): String? {
        return if (getCouponBagNumber() > 0) {
            data?.couponPackPromotion?.jumpUrl
        } else {
            null
        }
    }

    /**
     * Returns null when no coupon passes getValidCouponCenters, even if the promotion itself
     * carries a URL.
     */
    fun getCouponCenterJumpUrl(): String? {
        return if (getCouponCenterNumber() > 0) {
            data?.offlineCouponListPromotion?.jumpUrl
        } else {
            null
        }
    }

    /**
     * Returns the first row of that type, or null if there is none.
     */
    fun getArrangeInfoByType(moduleType: StoreOperationItemType, arrangeList: List<ArrangeInfo>): ArrangeInfo? {
        return arrangeList.find { arrange ->
            arrange.type == moduleType
        }
    }

    /**
     * A null argument falls back to the stored payload, so passing null never means "no
     * promotion". An item is kept only if both prices are present and the title is not blank.
     */
    fun getValidMSGoods(data: MembershipPromotion? = null): List<MembershipPriceItem> {
        val msList = (data ?: this.data?.membershipPromotion)?.memberShipPromotionItems?.filterNotNull()
        return msList?.run {
            filter { msItem ->
                msItem.ordinaryPrice != null && msItem.promotionPrice != null && !msItem.itemTitle.isNullOrBlank()
            }
        } ?: emptyList()
    }

    /**
     * Special-offer and full-reduction goods come from the same activityList. Because the type
     * must equal ITEM here and SHOP there, no item is counted in both. This filter also requires
     * non-blank original price, price and name.
     */
    fun getValidSOGoods(data: LimitedTimeActivityInfo? = null): List<LimitedTimeActivityItem> {
        val soList = (data ?: this.data?.limitedTimeActivity)?.activityList?.filterNotNull()
        return soList?.run {
            filter { soItem ->
                soItem.type == TYPE_SPECIAL_ITEM &&
                    !soItem.originalPrice.isNullOrBlank() &&
                    !soItem.price.isNullOrBlank() &&
                    !soItem.name.isNullOrBlank()
            }
        } ?: emptyList()
    }

    /**
     * Full-reduction entries need a detail description and a name, but no prices.
     */
    fun getValidFRGoods(data: LimitedTimeActivityInfo? = null): List<LimitedTimeActivityItem> {
        val frList = (data ?: this.data?.limitedTimeActivity)?.activityList?.filterNotNull()
        return frList?.run {
            filter { frItem ->
                frItem.type == TYPE_FULL_REDUCTION &&
                    !frItem.detailDesc.isNullOrBlank() &&
                    !frItem.name.isNullOrBlank()
            }
        } ?: emptyList()
    }

    /**
     * A pack is kept only if its show name, price and original price are all non-blank.
     */
    fun getValidCouponBags(data: CouponBagPromotionInfo? = null): List<CouponPack> {
        val cpList = (data ?: this.data?.couponPackPromotion)?.couponPackList?.filterNotNull()
        return cpList?.run {
            filter { cpItem ->
                !cpItem.itemShowName.isNullOrBlank() &&
                    !cpItem.price.isNullOrBlank() &&
                    !cpItem.originalPrice.isNullOrBlank()
            }
        } ?: emptyList()
    }

    /**
     * Only the display amount is checked here. getValidTakeawayCoupons also requires a name for
     * the same item type.
     */
    fun getValidCouponCenters(data: CouponListPromotion? = null): List<CouponCenterInfo> {
        val ccList = (data ?: this.data?.offlineCouponListPromotion)?.couponList?.filterNotNull()
        return ccList?.run {
            filter { ccItem ->
                !ccItem.displayAmount.isNullOrBlank()
            }
        } ?: emptyList()
    }

    /**
     * A group-buying coupon needs both a non-blank name and a non-blank display amount.
     */
    fun getValidGroupBuyingCoupons(data: GroupBuyingInfo? = null): List<GroupBuyingItem> {
        val gbcList = (data ?: this.data?.groupBuyingInfo)?.groupCouponInfoList?.filterNotNull()
        return gbcList?.run {
            filter { gbcItem ->
                !gbcItem.name.isNullOrBlank() &&
                    !gbcItem.displayAmount.isNullOrBlank()
            }
        } ?: emptyList()
    }

    /**
     * A category is dropped if any of its name, picture URL or jump URL is blank.
     */
    fun getValidTakeawaysCategories(data: TakeawayInfo? = null): List<TakeawayCategory> {
        val categories = (data ?: this.data?.takeawayInfo)?.categoryList?.filterNotNull()
        return categories?.run {
            filter { category ->
                !category.name.isNullOrBlank() &&
                    !category.picUrl.isNullOrBlank() &&
                    !category.jumpUrl.isNullOrBlank()
            }
        } ?: emptyList()
    }

    /**
     * Coupons are read from the takeaway payload, not the offline coupon list.
     */
    fun getValidTakeawayCoupons(data: TakeawayInfo? = null): List<CouponCenterInfo> {
        val coupons = (data ?: this.data?.takeawayInfo)?.couponList?.filterNotNull()
        return coupons?.run {
            filter { coupon ->
                !coupon.displayAmount.isNullOrBlank() &&
                    !coupon.name.isNullOrBlank()
            }
        } ?: emptyList()
    }

    /**
     * toBooleanStrictOrNull accepts only exactly "true" or "false". Values such as "TRUE" or "1"
     * become null and therefore false, as does a missing flag.
     */
    fun isUserInMembership(data: StorePromotion? = null): Boolean {
        return (data ?: this.data)?.paidMemberInfo?.opening?.toBooleanStrictOrNull() ?: false
    }

    /**
     * Shows the guide only when the store flag is exactly "true" and the user is not an opened
     * member.
     */
    fun needToShowOpenGuide(): Boolean {
        return data?.storeInfo?.paidMemberStore?.toBooleanStrictOrNull() == true && !isUserInMembership()
    }

    fun isStoreSupportedPaidMember(data: StorePromotion? = null): Boolean {
        return (data ?: this.data)?.storeInfo?.paidMemberStore?.toBooleanStrictOrNull() ?: false
    }

    /**
     * All three checks read from one snapshot, tempData, so they agree even if the argument is
     * null and the stored payload is used.
     */
    fun isRetailStoreGoodsExist(data: StorePromotion? = null): Boolean {
        val tempData = data ?: this.data
        return getValidMSGoods(tempData?.membershipPromotion).isNotEmpty() ||
            getValidSOGoods(tempData?.limitedTimeActivity).isNotEmpty() ||
            getValidFRGoods(tempData?.limitedTimeActivity).isNotEmpty()
    }

    /**
     * needToShowOpenGuide can only be true when paidMemberStore is "true", so the result follows
     * that store flag alone.
     */
    fun needShowMemberUI(): Boolean {
        return isStoreSupportedPaidMember() || needToShowOpenGuide()
    }

    fun getPaidMemberDesc(): String? {
        return data?.storeInfo?.paidMemberDesc
    }

    fun getOpenMemberUrl(): String? {
        return data?.storeInfo?.jumpUrl
    }

    /**
     * Two coupon slots are shared by priority: group buying first, then coupon bag, then coupon
     * center. Example: group buying 1, bag 3, center 5 gives GROUP_BUYING_COUPON 1 and
     * SAVE_MONEY_COUPON_BAG 1. With remain at 0, no center row is added.
     */
    fun handleCouponArrange(
        couponBagNum: Int,
        couponCenterNum: Int,
        groupBuyingNum: Int
    ): List<ArrangeInfo> {
        val arrangeList = arrayListOf<ArrangeInfo>()
        // This is the total number of coupon items across all rows. Each branch subtracts what it
        // used.
        var remain = 2
        if (groupBuyingNum > 0) {
            val curNum = min(groupBuyingNum, remain)
            arrangeList.add(
                ArrangeInfo(
                    type = StoreOperationItemType.GROUP_BUYING_COUPON,
                    number = curNum,
                    1f
                )
            )
            remain -= curNum
        }
        // remain > 0 lets a lower-priority kind be skipped once group buying has taken both slots.
        if (couponBagNum > 0 && remain > 0) {
            val curNum = min(couponBagNum, remain)
            arrangeList.add(
                ArrangeInfo(
                    type = StoreOperationItemType.SAVE_MONEY_COUPON_BAG,
                    number = curNum,
                    1f
                )
            )
            remain -= curNum
        }
        if (couponCenterNum > 0 && remain > 0) {
            val curNum = min(couponCenterNum, remain)
            arrangeList.add(
                ArrangeInfo(
                    type = StoreOperationItemType.COUPON_CENTER,
                    number = curNum,
                    1f
                )
            )
        }
        return arrangeList
    }

    /**
     * Splits one goods row between special offers and full reductions. In every branch the item
     * numbers sum to at most 4 and the ratios sum to 1. With both counts at zero, the result is an
     * empty list.
     */
    fun handleLimitedTimeDiscountArrange(
        specialOfferNumber: Int,
        fullReductionNumber: Int
    ): List<ArrangeInfo> {
        val resultList = arrayListOf<ArrangeInfo>()
        // Both kinds present: the kind with at least 2 items gets three-quarters of the row when
        // the other has only 1; otherwise the row is split evenly.
        if (specialOfferNumber > 0 && fullReductionNumber > 0) {
            if (specialOfferNumber >= 2 && fullReductionNumber >= 2) {
                resultList.add(
                    ArrangeInfo(
                        type = StoreOperationItemType.SPECIAL_OFFER_GOODS,
                        number = min(specialOfferNumber, 2),
                        ratio = 0.5f
                    )
                )
                resultList.add(
                    ArrangeInfo(
                        type = StoreOperationItemType.FULL_REDUCTION_GOODS,
                        number = min(fullReductionNumber, 2),
                        ratio = 0.5f
                    )
                )
            } else if (specialOfferNumber >= 2) {
                resultList.add(
                    ArrangeInfo(
                        type = StoreOperationItemType.SPECIAL_OFFER_GOODS,
                        number = min(specialOfferNumber, 3),
                        ratio = 0.75f
                    )
                )
                resultList.add(
                    ArrangeInfo(
                        type = StoreOperationItemType.FULL_REDUCTION_GOODS,
                        number = min(fullReductionNumber, 1),
                        ratio = 0.25f
                    )
                )
            } else if (fullReductionNumber >= 2) {
                resultList.add(
                    ArrangeInfo(
                        type = StoreOperationItemType.SPECIAL_OFFER_GOODS,
                        number = min(specialOfferNumber, 1),
                        ratio = 0.25f
                    )
                )
                resultList.add(
                    ArrangeInfo(
                        type = StoreOperationItemType.FULL_REDUCTION_GOODS,
                        number = min(fullReductionNumber, 3),
                        ratio = 0.75f
                    )
                )
            } else {
                resultList.add(
                    ArrangeInfo(
                        type = StoreOperationItemType.SPECIAL_OFFER_GOODS,
                        number = min(specialOfferNumber, 1),
                        ratio = 0.5f
                    )
                )
                resultList.add(
                    ArrangeInfo(
                        type = StoreOperationItemType.FULL_REDUCTION_GOODS,
                        number = min(fullReductionNumber, 1),
                        ratio = 0.5f
                    )
                )
            }
        } else if (specialOfferNumber > 0) {
            resultList.add(
                ArrangeInfo(
                    type = StoreOperationItemType.SPECIAL_OFFER_GOODS,
                    number = min(specialOfferNumber, 4),
                    ratio = 1f
                )
            )
        } else if (fullReductionNumber > 0) {
            resultList.add(
                ArrangeInfo(
                    type = StoreOperationItemType.FULL_REDUCTION_GOODS,
                    number = min(fullReductionNumber, 4),
                    ratio = 1f
                )
            )
        }
        return resultList
    }
}
