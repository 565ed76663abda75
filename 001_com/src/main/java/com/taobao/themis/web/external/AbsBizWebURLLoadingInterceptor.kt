package com.taobao.themis.web.external

/**
 * Base for URL-loading interceptors tagged with a business type string.
 */
abstract class AbsBizWebURLLoadingInterceptor(val bizType: String):IWebURLLoadingInterceptor {
}
