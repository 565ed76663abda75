/*
 * Describes the member benefits module as parsed from JSON: a module name plus, under the
 * hyphenated key, a named list of benefit entries. Every field is nullable, so absent keys arrive
 * as null.
 */
package com.tmall.campus.ui.bean

import androidx.annotation.Keep
import com.alibaba.fastjson.annotation.JSONField

@Keep
data class MemberBenefitsResourceCode( // 会员模块
    val moduleName : String?,
    @JSONField(name = "membership-benefits-code")
    val memberBenefitsCode: MemberBenefitsCode?
) {
    @Keep
    data class MemberBenefitsCode(
        val data: MemberBenefitsList?,
        val resName: String?
    )

    /**
     * The list has its own jumpUrl, separate from each entry's jumpUrl.
     */
    @Keep
    data class MemberBenefitsList(
        val data: List<MemberBenefitsInfo>?,
        val jumpUrl : String?
    )

    @Keep
    data class MemberBenefitsInfo(
        val coverUrl: String?,
        val jumpUrl: String?
    )
}
