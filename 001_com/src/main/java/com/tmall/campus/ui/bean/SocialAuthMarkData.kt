/*
 * Pairs a big and a small image; every field, even the width and height strings, may be null.
 */
package com.tmall.campus.ui.bean

import androidx.annotation.Keep

@Keep
data class SocialAuthMarkData(val bigImage: ImageData?, val smallImage: ImageData?) {

    /**
     * 图片数据Bean类
     */
    @Keep
    data class ImageData(val imageUrl: String?, val width: String?, val height: String?)
}
