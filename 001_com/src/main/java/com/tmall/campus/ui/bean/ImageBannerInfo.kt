/*
 * Pairs an image URL with its jump URL; both may be null.
 */
package com.tmall.campus.ui.bean

import androidx.annotation.Keep

@Keep
data class ImageBannerInfo(
    val imgUrl: String?, val jumpUrl: String?
)
