/*
 * Models the member guide card resource slot for fastjson; all fields are nullable, so absent keys
 * parse to null.
 */
package com.tmall.campus.ui.bean

import androidx.annotation.Keep
import com.alibaba.fastjson.annotation.JSONField

/**
 * @description:会员插卡资源位
 */
@Keep
data class MemberGuideResourceCode(
    @JSONField(name = "member-guide-code")
    val memberGuideCode: MemberGuideCode?,
    val moduleName: String?
) {

    /**
     * Slot entry pairing GuideData with its resource name.
     */
    @Keep
    data class MemberGuideCode(
        val data: GuideData?,
        val resName: String?
    )

    /**
     * Width and height arrive as strings, not numbers.
     */
    @Keep
    data class GuideData(
        val width: String?,
        val iconUrl: String?,
        val jumpUrl: String?,
        val height: String?
    )
}
