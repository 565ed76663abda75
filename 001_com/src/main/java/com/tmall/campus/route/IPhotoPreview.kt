/*
 * Contract to preview images from a URL list starting at a position, with an optional title bar
 * and resized URLs.
 */
package com.tmall.campus.route

import android.content.Context

/**
 *
 * 图片浏览模块提供外部获取能力
 *
 **/
interface IPhotoPreview {

    fun photoPreview(
        context: Context?,
        position: Int,
        urlList: List<String>,
        hasTitleBar: Boolean,
        resizeUrlList: List<String>?
    )
}
