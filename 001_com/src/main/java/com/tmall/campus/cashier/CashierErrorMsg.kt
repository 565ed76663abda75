/*
 * Holds toast texts keyed by error code, parsed from the cashier_error_toast config, which is
 * Base64-decoded and then read as JSON. init loads the current value and registers for changes,
 * onConfigChanged reparses it, and getMsg picks from the map. An empty or unparseable config
 * leaves toastMap null.
 */
package com.tmall.campus.cashier

import com.alibaba.fastjson.JSON
import com.alibaba.fastjson.TypeReference
import com.tmall.campus.configcenter.ConfigUtils
import com.tmall.campus.configcenter.Configuration
import com.tmall.campus.configcenter.IConfigListener
import com.tmall.campus.utils.Base64Utils

object CashierErrorMsg : IConfigListener {
    const val CONFIG_ERROR_TOAST = "cashier_error_toast"
    const val ELSE_TAG = "ELSE"

    @Volatile
    var toastMap: Map<String, String>? = null

    fun init() {
        parseToastMap(ConfigUtils.readStringConfig(CONFIG_ERROR_TOAST, ""))
        Configuration.observe(CONFIG_ERROR_TOAST, this)
    }

    fun parseToastMap(config: String?) {
        try {
            toastMap = if (config.isNullOrEmpty()) {
                null
            } else {
                JSON.parseObject(Base64Utils.decodeToString(config), object : TypeReference<Map<String, String>>() {})
            }
        } catch (e: Exception) {
            e.printStackTrace()
            toastMap = null
        }
    }

    /**
     * A code found in the map wins, then non-empty defaultTips, then the ELSE entry. With map
     * {ELSE: x}, getMsg("INIT_ERROR", "") returns x, and a null map with empty tips returns null.
     */
    fun getMsg(errorCode: String?, defaultTips: String?): String? {
        return when {
            toastMap.let { it != null && it.containsKey(errorCode) } -> toastMap?.get(errorCode)
            !defaultTips.isNullOrEmpty() -> defaultTips
            else -> toastMap?.get(ELSE_TAG)
        }
    }

    override fun onConfigChanged(config: String, value: String?) {
        when (config) {
            CONFIG_ERROR_TOAST -> {
                parseToastMap(value)
            }
        }
    }
}
