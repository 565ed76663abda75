/*
 * Pairs an int type tag with an untyped payload that stays reassignable.
 */
package com.tmall.campus.home.main.bean

import androidx.annotation.Keep

@Keep
data class HomeListItem(val type : Int,var data: Any?)
