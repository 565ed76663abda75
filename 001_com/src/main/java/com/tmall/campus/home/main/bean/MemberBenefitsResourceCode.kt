/*
 * Describes a home-page module for fastjson: two hyphenated JSON keys map to old and new benefit
 * codes that share one shape, each nesting a list of cover-image entries.
 */
package com.tmall.campus.home.main.bean

import androidx.annotation.Keep
import com.alibaba.fastjson.annotation.JSONField

@Keep
data class MemberBenefitsResourceCode(
    val moduleName: String?,
    @JSONField(name = "membership-benefits-code")
    val memberBenefitsCode: MemberBenefitsCode?,
    @JSONField(name = "new-membership-benefits-code")
    val newMemberBenefitsCode: MemberBenefitsCode?
) {
    @Keep
    data class MemberBenefitsCode(
        val data: MemberBenefitsList?,
        val resName: String?
    )

    /**
     * A jumpUrl sits at list level as well as on each item; all fields are nullable.
     */
    @Keep
    data class MemberBenefitsList(val data: List<MemberBenefitsInfo>?, val jumpUrl: String?)

    @Keep
    data class MemberBenefitsInfo(val coverUrl: String?, val jumpUrl: String?)
}
