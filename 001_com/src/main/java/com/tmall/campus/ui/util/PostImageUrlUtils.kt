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
            // Clearing and re-appending rebuilds the query; for a repeated name only its first
            // value survives, because getQueryParameter returns the first.
            builder.clearQuery()
            for (paramName in uri.queryParameterNames) {
                if (paramName != PARAM_TMXY_WIDTH && paramName != PARAM_TMXY_HEIGHT) {
                    val paramValue = uri.getQueryParameter(paramName)
                    // Parameters with no value, such as "?flag", are dropped, since
                    // getQueryParameter returns null for them.
                    if (paramValue != null) {
                        builder.appendQueryParameter(paramName, paramValue)
                    }
                }
            }
            return builder.build().toString()
        }
    }
}
