package com.tmall.campus.ui.util

import android.net.Uri

class PostImageUrlUtils {
    companion object {
        const val PARAM_TMXY_WIDTH = "tmxy_width"
        const val PARAM_TMXY_HEIGHT = "tmxy_height"

        /**
         * 移除URL中的查询参数 tmxy_width 和 tmxy_height，
         * 同时保留其他查询参数。
         *
         * @param url 原始的URL字符串
         * @return 处理后的URL字符串
         */
        fun removeQueryParameters(url: String): String {
            val uri = Uri.parse(url)
            val builder = uri.buildUpon()
            // Clearing and re-appending rebuilds the query; for a repeated name every value
            // is re-appended in order, because getQueryParameters returns them all.
            builder.clearQuery()
            for (paramName in uri.queryParameterNames) {
                if (paramName != PARAM_TMXY_WIDTH && paramName != PARAM_TMXY_HEIGHT) {
                    for (paramValue in uri.getQueryParameters(paramName)) {
                        // Null values are skipped and never appended.
                        if (paramValue != null) {
                            builder.appendQueryParameter(paramName, paramValue)
                        }
                    }
                }
            }
            return builder.build().toString()
        }
    }
}
