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
            // is re-appended in order, decoded as getQueryParameter decodes one ('+' is a space).
            val pieces = uri.encodedQuery?.split('&').orEmpty()
            builder.clearQuery()
            for (paramName in uri.queryParameterNames) {
                if (paramName != PARAM_TMXY_WIDTH && paramName != PARAM_TMXY_HEIGHT) {
                    for (piece in pieces) {
                        if (Uri.decode(piece.substringBefore('=')) == paramName) {
                            val paramValue = Uri.decode(piece.substringAfter('=', "").replace('+', ' '))
                            builder.appendQueryParameter(paramName, paramValue)
                        }
                    }
                }
            }
            return builder.build().toString()
        }
    }
}
