/*
 * Describes a nested, all-nullable payload whose innermost data gives an image URL and a jump URL.
 */
package com.tmall.campus.home.main.bean

import androidx.annotation.Keep
import com.alibaba.fastjson.annotation.JSONField

/**
 * Fastjson fills newUserEquityEntrance from the hyphenated JSON key, not from the property name.
 */
@Keep
data class NewUserEqualityEntranceCodeSecond(
    val moduleName: String?,
    @JSONField(name="new-user-equity-entrance")
    val newUserEquityEntrance: NewUserEquityEntrance?,
) {

    @Keep
    data class NewUserEquityEntrance(
        val data: Data?,
    )

    @Keep
    data class Data(
        val imgUrl: String?,
        val jumpUrl: String?,
    )
}
