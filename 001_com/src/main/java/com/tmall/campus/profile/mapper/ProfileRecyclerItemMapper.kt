/*
 * Turns a ProfileFrameworkV2Info into the ordered list of typed rows for the profile page's
 * RecyclerView. transform walks the moduleSorts keys in order and adds one ProfileRecyclerItem for
 * each recognised key whose data is present. checkMineAd then appends an ad banner row at the end.
 * getItemDataByType reads a row of a given type back out of the produced list.
 */
package com.tmall.campus.profile.mapper

import com.tmall.campus.ad.CampusAd
import com.tmall.campus.ad.enums.AdConfigNode
import com.tmall.campus.ad.enums.AdNode
import com.tmall.campus.ad.ubixad.splashad.utils.SplashAdUtil
import com.tmall.campus.launcher.review.VersionManager
import com.tmall.campus.profile.bean.ProfileFrameworkV2Info
import com.tmall.campus.profile.bean.ProfileRecyclerItem
import com.tmall.campus.utils.BaseMapper

/**
 *Description: 数据转换器，用于处理recyclerview的类型
 */
class ProfileRecyclerItemMapper : BaseMapper<List<ProfileRecyclerItem>, ProfileFrameworkV2Info>() {
    /**
     * The string keys are matched against moduleSorts entries, and the int constants become each
     * row's view type. BANNER is never matched in transform, so banner rows come only from
     * checkMineAd.
     */
    companion object {
        const val TOOLS = "tools"
        const val MODULE = "module"
        const val BANNER = "banner"
        const val MEMBER_BENEFIT = "memberBenefit"
        const val PAID_VIP = "memberBenefitNew"
        const val ORDER = "order"

        const val TYPE_TOP = 0
        const val TYPE_TOOLS = 1
        const val TYPE_MODULE = 2
        const val TYPE_BANNER = 3
        const val TYPE_MEMBER_BENEFIT = 4
        const val TYPE_ORDER = 5
        const val TYPE_PAID_VIP = 6
    }

    override fun transform(data: ProfileFrameworkV2Info, index: Int): List<ProfileRecyclerItem> {
        val result = mutableListOf<ProfileRecyclerItem>()
        // Rows follow the moduleSorts order. Unknown keys are skipped, a repeated key yields a
        // repeated row, and a null moduleSorts leaves at most the banner.
        data.moduleSorts?.forEach {
            when (it) {
                // Tools is dropped when null or empty, while module and order are added whenever
                // they are non-null, even if empty.
                TOOLS -> data.tools?.let { tools ->
                    if (tools.isNotEmpty()) {
                        result.add(
                            ProfileRecyclerItem(
                                type = TYPE_TOOLS,
                                data = tools
                            )
                        )
                    }
                }
                MODULE -> data.module?.let { module ->
                    result.add(
                        ProfileRecyclerItem(
                            type = TYPE_MODULE,
                            data = module
                        )
                    )
                }
                // The two benefit rows never both appear. When isLatestVersion is true, only
                // memberBenefit can show. Otherwise memberBenefitNew wins if present and
                // memberBenefit is the fallback. Example: with keys [order, tools, memberBenefit,
                // memberBenefitNew], empty tools, isLatestVersion false and memberBenefitNew set,
                // the result is [ORDER, PAID_VIP] plus any banner.
                MEMBER_BENEFIT -> {
                    if (VersionManager.isLatestVersion() || data.memberBenefitNew == null) {
                        data.memberBenefit?.let { memberBenefit ->
                            result.add(
                                ProfileRecyclerItem(
                                    type = TYPE_MEMBER_BENEFIT,
                                    data = memberBenefit
                                )
                            )
                        }
                    }
                }
                PAID_VIP -> {
                    if (!VersionManager.isLatestVersion()) {
                        data.memberBenefitNew?.let { memberBenefit ->
                            result.add(
                                ProfileRecyclerItem(
                                    type = TYPE_PAID_VIP,
                                    data = memberBenefit
                                )
                            )
                        }
                    }
                }
                ORDER -> {
                    data.order?.let { order ->
                        result.add(
                            ProfileRecyclerItem(
                                type = TYPE_ORDER,
                                data = order
                            )
                        )
                    }
                }
            }
        }
        checkMineAd(result)
        return result
    }

    /**
     * Adds a TYPE_BANNER row holding the ad code string only when the code is non-blank and
     * SplashAdUtil.adSwitch() is true.
     */
    fun checkMineAd(resultList: MutableList<ProfileRecyclerItem>) {
        val adCode = CampusAd.getAdid(AdNode.MINEBANNER.node, AdConfigNode.MINEBANNER.programNode)
        if (!adCode.isNullOrBlank() && SplashAdUtil.adSwitch()) {
            resultList.add(
                ProfileRecyclerItem(
                    type = TYPE_BANNER,
                    data = adCode
                )
            )
        }
    }

    /**
     * Scans in order and returns the first row with the given type, or null when none matches.
     */
    fun getItemDataByType(type: Int, list: List<ProfileRecyclerItem>): ProfileRecyclerItem? {
        list.forEach {
            if (it.type == type) return it
        }
        return null
    }
}
