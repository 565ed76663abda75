/*
 * Base for interceptors whose behaviour comes from a config string. init reads the value under
 * getConfigKey, stores parseConfigData's result in configInfo and subscribes to updates, which
 * onConfigChanged parses again. A subclass keeping the default null key never loads or observes
 * config.
 */
package com.tmall.campus.bizwebview.interceptor

import com.tmall.campus.configcenter.ConfigUtils
import com.tmall.campus.configcenter.Configuration
import com.tmall.campus.configcenter.IConfigListener

abstract class BaseUrlInterceptor<T> : IUrlInterceptor, IConfigListener {

    var configInfo: T? = null

    override fun init() {
        // An empty key is skipped just like a null one.
        getConfigKey()?.takeIf { it.isNotEmpty() }?.also {
            configInfo = parseConfigData(ConfigUtils.readStringConfig(it, ""))
            Configuration.observe(it, this)
        }
    }

    override fun onConfigChanged(config: String, value: String?) {
        getConfigKey()?.also { configKey ->
            if (config == configKey) {
                configInfo = parseConfigData(value)
            }
        }

    }

    open fun getConfigKey(): String? {
        return null
    }

    open fun parseConfigData(config: String?): T? {
        return null
    }
}
