/*
 * Supplies the preview and draft flags as text for home requests, but only in debug builds.
 */
package com.tmall.campus.home

import com.tmall.campus.utils.AppInfo

object PreviewUtils {

    // 仅在调试包且非线上环境(env == 1)时返回预览标记
    fun isMainPreviewInDebug() = if (!AppInfo.isDebug || AppInfo.env == 1) {
        null
    } else {
        AppInfo.isPreview().toString()
    }

    fun isMainDraftInDebug() = if (!AppInfo.isDebug || AppInfo.env == 1) {
        null
    } else {
        AppInfo.isDraft().toString()
    }
}
