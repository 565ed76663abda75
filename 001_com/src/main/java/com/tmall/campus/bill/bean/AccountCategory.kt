/*
 * Holds a list of category items, each with a bill type, code, name and icon; all default to
 * empty.
 */
package com.tmall.campus.bill.bean

import androidx.annotation.Keep
import java.io.Serializable

@Keep
data class AccountCategory(
    val result: List<CategoryItem> = emptyList()
) : Serializable {
    @Keep
    data class CategoryItem(
        val billType: String = "",
        val categoryCode: String = "",
        val categoryName: String = "",
        val icon: String = ""
    ) : Serializable
}
