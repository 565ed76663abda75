/*
 * Holds an AI request's url, headers, body data and method, parsed from an ability params map.
 */
package com.tmall.campus.and.abilityidl.ability

import com.alibaba.ability.MegaUtils

class CampusAIRequestParams() {

    @JvmField
     var url =""

    @JvmField
     var headers: Map<String, *>? = null

    @JvmField
     var data: String? = null

    @JvmField
     var method: String? = null

    /**
     * url is required: without it the constructor throws a RuntimeException, which the wrapper
     * turns into a params-invalid error; the other fields stay null when they are absent.
     */
    constructor(data: Map<String, *>?) : this() {
        val stringValueOrDefault = MegaUtils.getStringValueOrDefault(data, "url", null)
        if (stringValueOrDefault == null) {
            throw RuntimeException("url 参数必传！")
        }
        url = stringValueOrDefault
        this.headers = MegaUtils.getMapValueOrDefault(data, "headers")
        this.data = MegaUtils.getStringValueOrDefault(data, "data", null)
        this.method = MegaUtils.getStringValueOrDefault(data, "method", null)
    }
}
