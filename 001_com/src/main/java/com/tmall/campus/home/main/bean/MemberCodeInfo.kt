/*
 * Pairs a module name with the detail that fastjson reads from the hyphenated "member-code-detail"
 * key.
 */
package com.tmall.campus.home.main.bean

import androidx.annotation.Keep
import com.alibaba.fastjson.annotation.JSONField

@Keep
data class MemberCodeInfo(
    @JSONField(name = "member-code-detail")
    val memberCodeDetail: MemberCodeDetail?,
    val moduleName: String?
)
