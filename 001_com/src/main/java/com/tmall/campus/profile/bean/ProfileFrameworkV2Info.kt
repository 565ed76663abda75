/*
 * Holds the profile page data as a tree of immutable data classes rooted at
 * ProfileFrameworkV2Info, with every field nullable so any part may be absent. The root groups two
 * member-benefit shapes (MemberBenefitV2 and MemberBenefitNew), tools, orders, a module and social
 * counts, and each nested class is reached through its parent's fields. Several levels carry their
 * own moduleSorts string list beside their sections. No behaviour lives here beyond the equality,
 * copy and toString that data classes generate.
 */
package com.tmall.campus.profile.bean

import androidx.annotation.Keep

@Keep
data class ProfileFrameworkV2Info(
    val memberBenefit: MemberBenefitV2?,
    val memberBenefitNew: MemberBenefitNew?,
    val tools: List<ToolInfoV2>?,
    val order: OrderInfo?,
    val module: ModuleInfoV2?,
    val moduleSorts: List<String>?,
    val socialInfo: SocialInfo?
) {
    // 会员权益主信息
    @Keep
    data class MemberBenefitV2(
        val saveMoney: String?,
        val ecItem: EcItem?,
        val exchangeItem: ExchangeItem?,
        val pointWithdraw: PointWithdraw?,
        val postTopic: PostTopic?,
        val moduleSorts: List<String>?
    )

    // 会员权益子模块
    @Keep
    data class EcItem(
        val title: String?,
        val desc: String?,
        val fullDesc: String?,
        val items: List<EcItemDetail>?
    )

    /**
     * Mirrors EcItem's title, desc, fullDesc and item list, but its ExchangeItemDetail entries
     * carry only icon and jumpUrl, with no desc.
     */
    @Keep
    data class ExchangeItem(
        val title: String?,
        val desc: String?,
        val fullDesc: String?,
        val items: List<ExchangeItemDetail>?
    )

    /**
     * pointAmount is a nullable Int while withdrawAmount is a String, so a caller must handle null
     * before any arithmetic and cannot treat the two amounts the same way.
     */
    @Keep
    data class PointWithdraw(
        val jumpUrl: String?,
        val title: String?,
        val desc: String?,
        val pointAmount: Int?,
        val withdrawAmount: String?
    )

    /**
     * topic is a list of plain strings with no links of their own; only the post topic as a whole
     * has a jumpUrl.
     */
    @Keep
    data class PostTopic(
        val title: String?,
        val jumpUrl: String?,
        val desc: String?,
        val topic: List<String>?
    )

    // memberBenefitNew的结构
    @Keep
    data class MemberBenefitNew(
        val memberLevel: String?, // 会员等级
        val memberInfo: MemberInfo?,
        val dailyCoupon: BenefitSection?, // 每日抢券
        val campusMall: BenefitSection?, // 校园商城
        val exclusivePrivilege: BenefitSection?, // 专属特权
        val otherBenefits: BenefitSection?, // 其他权益
        val moduleSorts: List<String>?,
        val jumpUrl: String? // 跳转链接
    )

    /**
     * expired is Boolean?, so a check such as expired == true treats a missing value the same as
     * false.
     */
    @Keep
    data class MemberInfo(
        val cardName: String?,
        val cardType: String?,
        val expireTime: String?,
        val expired: Boolean?,
        val upgradeUrl: String? // 升级跳转链接
    )

    /**
     * Shared by all four sections of MemberBenefitNew (dailyCoupon, campusMall,
     * exclusivePrivilege, otherBenefits), so a change to this class affects each of them.
     */
    @Keep
    data class BenefitSection(
        val title: String?,
        val desc: String?,
        val fullDesc: String?,
        val jumpUrl: String?,
        val items: List<BenefitItem>?
    )

    /**
     * Same fields as EcItemDetail plus title.
     */
    @Keep
    data class BenefitItem(
        val icon: String?,
        val title: String?,
        val jumpUrl: String?,
        val desc: String?
    )

    // EC权益子项
    @Keep
    data class EcItemDetail(
        val icon: String?,
        val jumpUrl: String?,
        val desc: String?
    )

    // 兑换权益子项
    @Keep
    data class ExchangeItemDetail(
        val icon: String?,
        val jumpUrl: String?
    )

    // 订单模块
    @Keep
    data class OrderInfo(
        val functions: List<FunctionItem>?,
        val unpaidOrder: List<UnpaidOrderItem>?,
        val title: String?
    )

    // 功能项
    @Keep
    data class FunctionItem(
        val icon: String?,
        val jumpUrl: String?,
        val title: String?,
        val unpaid: Boolean?
    )

    // 未支付订单项
    @Keep
    data class UnpaidOrderItem(
        val icon: String?,
        val jumpUrl: String?,
        val title: String?,
        val payRemainingTime: Long? // 剩余支付时间
    )

    // 模块信息
    @Keep
    data class ModuleInfoV2(
        val functions: List<ToolInfoV2>?
    )

    // 工具项
    @Keep
    data class ToolInfoV2(
        val jumpUrl: String?,
        val subTitle: String?,
        val title: String?,
        val icon: String?,
        val badge: String?,
        val unpaid: Boolean?    // 是否是未支付订单
    )

    // 社交信息
    @Keep
    data class SocialInfo(
        val fansCount: String?,
        val followCount: String?,
        val postPraiseCount: String?
    )
}
