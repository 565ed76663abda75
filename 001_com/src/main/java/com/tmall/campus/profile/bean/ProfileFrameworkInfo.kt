/*
 * Nullable data holders describing a profile page's layout: a module of tools, a tool list, a
 * banner carousel, a member section and a module ordering list; @Keep stops code shrinkers from
 * removing or renaming them.
 */
package com.tmall.campus.profile.bean

import androidx.annotation.Keep

@Keep
data class ProfileFrameworkInfo(
    val module: ModuleInfo?,
    val tools: List<ToolInfo>?,
    val banner: BannerResource?,
    val memberBenefit: MemberResource?,
    val moduleSorts: List<String>?
) {
    /**
     * icon is the only var in these classes, so it alone can be reassigned after construction.
     */
    @Keep
    data class ToolInfo(
        val title: String?,
        var icon: String?,
        val subTitle: String?,
        val jumpUrl: String?,
        val badge: String?
    )

    /**
     * Module entries reuse ToolInfo.
     */
    @Keep
    data class ModuleInfo(
        val title: String?,
        val functions: List<ToolInfo>?
    )

    @Keep
    data class MemberBenefit(
        val icon: String?,
        val jumpUrl: String?,
        val title: String?,
        val tip: String?,
    )

    @Keep
    data class BannerInfo(
        val imgUrl: String?,
        val jumpUrl: String?,
    )

    @Keep
    data class BannerResource(
        val carousel: Boolean?,
        val carouselTime: Int?,
        val list: List<BannerInfo>?
    )

    /**
     * Member benefits are MemberBenefit entries.
     */
    @Keep
    data class MemberResource(
        // 节省多少钱
        val saveMoney: String?,
        val jumpUrl: String?,
        val saveMoneyJumpUrl: String?,
        val functions: List<MemberBenefit>?,
        val studentCheckStatus: String?
    )
}
