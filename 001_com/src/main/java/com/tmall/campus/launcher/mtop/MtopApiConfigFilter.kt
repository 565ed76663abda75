/*
 * Tunes each outgoing mtop request before it is sent. It reads a JSON list of per-API retry and
 * timeout settings from the config center into a shared map, and applies the matching entry to the
 * request properties. Construction registers the filter as a listener and loads the map, and a
 * change to that config key rebuilds it. For each request the map entry is applied first, then any
 * MTopApiTimeOutConfig entry overrides its timeouts, and the chain always continues.
 */
package com.tmall.campus.launcher.mtop

import androidx.annotation.Keep
import com.alibaba.fastjson.JSON
import com.taobao.tao.remotebusiness.MtopBusiness
import com.tmall.campus.apicenter.MTopApiTimeOutConfig
import com.tmall.campus.configcenter.ConfigUtils
import com.tmall.campus.configcenter.Configuration
import com.tmall.campus.configcenter.IConfigListener
import java.util.concurrent.ConcurrentHashMap
import mtopsdk.framework.domain.MtopContext
import mtopsdk.framework.filter.IBeforeFilter

class MtopApiConfigFilter : IBeforeFilter, IConfigListener {

    companion object {
        const val CONFIG_MTOP_CONFIGS = "api_mtop_configs"
        const val FILTER_NAME = "mtop-biz-config"
        const val CONTINUE_CMD = "CONTINUE"

        /**
         * These are read once, when the companion is initialised, and are used only as fallbacks
         * for MTopApiTimeOutConfig entries that lack a timeout.
         */
        val connectTimeOut = ConfigUtils.readIntConfig("config_connect_timeout", DEFAULT_CONNECT_TIMEOUT)
        val socketTimeOut = ConfigUtils.readIntConfig("config_socket_timeout", DEFAULT_SOCKET_TIMEOUT)
        /**
         * The map is held in the companion, so every instance reads and rebuilds the same map. The
         * concurrent map lets config callbacks rewrite it while requests read it.
         */
        val apiConfigMap : MutableMap<String, ApiConfig> = ConcurrentHashMap()

        const val DEFAULT_RETRY_TIME = 0
        const val DEFAULT_CONNECT_TIMEOUT = 10 * 1000
        const val DEFAULT_SOCKET_TIMEOUT = 10 * 1000
    }

    init {
        Configuration.observe(CONFIG_MTOP_CONFIGS, this)
        transfer2Map()
    }

    // Filter名称
    override fun getName(): String {
        return FILTER_NAME
    }

    // 配置、命令的拦截功能
    override fun doBefore(mtopContext: MtopContext?): String {
        val api = mtopContext?.mtopRequest?.apiName
        CashierRequestRedirect.process(mtopContext)
        val config = mtopContext?.mtopBuilder
        // Only MtopBusiness builders expose showLoginUI, so for them the login screen is
        // suppressed and other builders are left unchanged.
        if (config is MtopBusiness) {
            config.showLoginUI(false)
        }

        MtopLogger.d("MtopApiConfigFilter, api: $api")
        val apiConfig = getApiConfig(api)
        apiConfig?.let { MtopLogger.d(it.toString()) }
        // 接口配置处理
        apiConfig?.let { mtopContext?.property?.retryTimes = it.retryTimes }
        apiConfig?.let { mtopContext?.property?.connTimeout = it.connTimeout }
        apiConfig?.let { mtopContext?.property?.socketTimeout = it.socketTimeout }

        /**
         * 替换MTopApiTimeOutConfig
         */
        val timeOutConfig = MTopApiTimeOutConfig
        // Entries here win over apiConfigMap; a missing timeout in the entry falls back to the
        // global value, not the api_mtop_configs one. A null api name is not looked up, because
        // the concurrent map rejects null keys.
        if (api != null && timeOutConfig.configMap.containsKey(api)) {
            val config = timeOutConfig.configMap[api]
            mtopContext?.property?.connTimeout = config?.connectTimeOut ?: connectTimeOut
            mtopContext?.property?.socketTimeout = config?.socketTimeOut ?: socketTimeOut
            MtopLogger.d("MtopApiConfigFilter, api: $api, config: $config")
        }

        return CONTINUE_CMD
    }

    // 获取api配置
    fun getApiConfig(api: String?): ApiConfig? {
        return if (api != null) apiConfigMap[api] else null
    }

    fun getApiMtopConfigs(): MutableList<ApiConfig>? {
        return try {
            val configs = ConfigUtils.readStringConfig(CONFIG_MTOP_CONFIGS, "")
            // An unset key (empty value) and a parse failure both yield null, so transfer2Map adds
            // nothing.
            if (configs.isNotEmpty()) {
                JSON.parseArray(configs, ApiConfig::class.java)
            } else null
        } catch (e: Exception) {
            null
        }
    }

    fun transfer2Map() {
        val configs = getApiMtopConfigs()
        // Entries that share an api name overwrite earlier ones, so the last one in the list wins.
        configs?.forEach {
            apiConfigMap[it.api] = it
        }
    }

    // 配置变化监听器
    override fun onConfigChanged(config: String, value: String?) {
        if (config == CONFIG_MTOP_CONFIGS) {
            // Clearing first drops entries that were removed from the new config. If the new value
            // is empty or cannot be parsed, the map stays empty.
            apiConfigMap.clear()
            transfer2Map()
        }
    }

    @Keep
    data class ApiConfig (
        val api: String,
        val retryTimes: Int = DEFAULT_RETRY_TIME,
        val connTimeout: Int = DEFAULT_CONNECT_TIMEOUT,
        val socketTimeout: Int = DEFAULT_SOCKET_TIMEOUT
    )

}
