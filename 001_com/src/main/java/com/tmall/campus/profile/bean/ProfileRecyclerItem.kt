package com.tmall.campus.profile.bean

import androidx.annotation.Keep

/**
 *  个人页主页列表 item
 */
@Keep
data class ProfileRecyclerItem(val type: Int, val data: Any?)
