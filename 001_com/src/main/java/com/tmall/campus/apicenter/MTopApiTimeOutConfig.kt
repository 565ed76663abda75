/*
 * Keeps per-API connect and socket timeouts in a concurrent map keyed by API name; add replaces
 * any earlier entry and remove drops it.
 */
package com.tmall.campus.apicenter

import java.util.concurrent.ConcurrentHashMap

object MTopApiTimeOutConfig {
    data class Config(val connectTimeOut: Int, val socketTimeOut: Int)
    val configMap = ConcurrentHashMap<String, Config>()

    fun add(apiName: String, connectTimeOut: Int, socketTimeOut: Int) {
        configMap[apiName] = Config(connectTimeOut, socketTimeOut)
    }

    fun remove(apiName: String) {
        configMap.remove(apiName)
    }
}
