package com.tmall.campus.bizwebview.interceptor.impl

internal object SamsungStoreFixUtils {
    //不合法的 scheme
    const val ERROR_SCHEME = "intent://"

    //应用商店的 scheme
    const val SCHEME_SAMSUNG_APP = "samsungapps"

    /**
     * 将三星应用商店的 intent:// 链接改为 samsungapps:// 链接
     */
    fun tryFix(url: String): String {
        if (!url.startsWith(ERROR_SCHEME)) {
            return url
        }
        if (!url.contains(SCHEME_SAMSUNG_APP)) {
            return url
        }

        return url.replace(ERROR_SCHEME, "$SCHEME_SAMSUNG_APP://")
    }
}
