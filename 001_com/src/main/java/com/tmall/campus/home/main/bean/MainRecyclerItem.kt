/*
 * Pairs a numeric view type with an untyped, replaceable payload for one list row.
 */
package com.tmall.campus.home.main.bean

import androidx.annotation.Keep

@Keep
data class MainRecyclerItem(val type: Int, var data: Any?)
