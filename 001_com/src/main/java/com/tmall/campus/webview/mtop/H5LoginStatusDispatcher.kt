/*
 * Decides, for each mtop request coming from an H5 page, whether the Taobao login session or the
 * campus session should be used. Three remote config keys each hold a JSON string array that fills
 * one list: APIs forced onto the Taobao session, campus H5 host domains, and campus API name
 * fragments. The lists are loaded when the object is first touched and replaced whenever the
 * config center reports a change. useTBLoginStatus reads them on every call, through isCampusApi
 * and matchesDomain.
 */
package com.tmall.campus.webview.mtop

import android.net.Uri
import com.alibaba.fastjson.JSON
import com.tmall.campus.configcenter.ConfigUtils
import com.tmall.campus.configcenter.Configuration
import com.tmall.campus.configcenter.IConfigListener
import com.tmall.campus.logger.Logger
import com.tmall.campus.utils.AppInfo

object H5LoginStatusDispatcher : IConfigListener {
    const val TAG = "H5LoginStatusDispatcher"

    const val CONFIG_CAMPUS_DOMAIN_LIST = "campus_h5_domain_list"
    const val CONFIG_CAMPUS_API_PREFIX_LIST = "campus_api_prefix_list"
    const val SITE_CAMPUS = "tmall-campus"

    // 必须使用淘宝 Session 的接口列表
    const val CONFIG_API_LIST = "need_tb_login_status_api_list"
    /**
     * Each list reference is swapped whole by its parse method and never edited in place; it stays
     * empty until a non-empty, parseable config value arrives.
     */
    private var loginStatusApiList: List<String> = mutableListOf()
    // 校园 H5 链接域名列表
    private var campusH5DomainList: List<String> = mutableListOf()
    // 校园 API 接口前缀列表
    private var campusApiPrefixList: List<String> = mutableListOf()

    /**
     * Each key's current value is read before its listener is registered, so the lists are filled
     * even if no change event ever fires.
     */
    init {
        parseAPIList(ConfigUtils.readStringConfig(CONFIG_API_LIST, ""))
        Configuration.observe(CONFIG_API_LIST, this)
        parseDomainList(ConfigUtils.readStringConfig(CONFIG_CAMPUS_DOMAIN_LIST, ""))
        Configuration.observe(CONFIG_CAMPUS_DOMAIN_LIST, this)
        parsePrefixList(ConfigUtils.readStringConfig(CONFIG_CAMPUS_API_PREFIX_LIST, ""))
        Configuration.observe(CONFIG_CAMPUS_API_PREFIX_LIST, this)
    }

    /**
     *  判对是否使用淘宝登录态
     *
     *  1. 如果是指定接口，则从 TB 视角查询用户登录状态
     *  2. 如果不是指定接口，则判断是否是学校内的 H5 页面，如果是学校内 H5 页面，则从学校视角查询用户登录状态，其他情况则使用淘宝 TB 登录态
     */
    @JvmStatic
    @JvmOverloads
    fun useTBLoginStatus(api: String?, url: String? = null): Boolean {
        val use: Boolean
        // Branch order matters. The global switch wins over everything, and the forced-API list
        // comes next, so a listed API uses the Taobao session even on a campus page. Only an
        // unlisted campus API on a campus page falls through to false.
        when {
            !AppInfo.isTBStatusEnable() -> {
                use = false
            }
            loginStatusApiList.contains(api) -> {
                use = true
            }
            !isCampusApi(api, url) -> {
                use = true;
            }
            else -> {
                use = false
            }
        }

        Logger.d(TAG, "api: $api use taobao login status: $use")
        return use
    }

    fun isCampusApi(api: String?, url: String?): Boolean {
        // 判断当前请求的接口是否是校园接口
        if (api == null || url == null) {
            // A missing api or url counts as not campus, which makes useTBLoginStatus answer true
            // when the global switch is on.
            return false
        }

        // 看 H5 是否命中域名列表
        val host = try {
            Uri.parse(url).host?.lowercase()
        } catch (e: Exception) {
            null
        }
        if (host.isNullOrEmpty()) {
            return false
        }
        // Entries are compared against the host by whole hostname labels; see matchesDomain.
        val hitH5 = campusH5DomainList.any { matchesDomain(host, it) }
        if (!hitH5) {
            return false
        }

        // 当前 API 是否命中前缀列表
        return campusApiPrefixList.any { api.contains(it) }
    }

    private fun matchesDomain(host: String, domain: String?): Boolean {
        val normalized = domain?.trim()?.trimStart('.')?.lowercase()
        if (normalized.isNullOrEmpty()) {
            return false
        }
        // The entry " .foo " normalizes to "foo" and matches host "foo" or "bar.foo", but not
        // "barfoo", because the suffix test includes the leading dot.
        return host == normalized || host.endsWith(".$normalized")
    }

    /**
     * A null or empty value leaves the existing list in place, and unknown keys are ignored.
     */
    override fun onConfigChanged(config: String, value: String?) {
        when (config) {
            CONFIG_API_LIST -> {
                parseAPIList(value)
            }
            CONFIG_CAMPUS_DOMAIN_LIST -> {
                parseDomainList(value)
            }
            CONFIG_CAMPUS_API_PREFIX_LIST -> {
                parsePrefixList(value)
            }
        }

    }

    fun parseDomainList(domainListStr: String?) {
        if (domainListStr.isNullOrEmpty()) {
            return
        }
        try {
            // 解析域名列表
            val domainList = JSON.parseArray(domainListStr, String::class.java)
            campusH5DomainList = domainList
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    fun parseAPIList(apiListStr: String?) {
        if (apiListStr.isNullOrEmpty()) {
            return
        }
        try {
            // 解析并赋值接口列表
            val apiList = JSON.parseArray(apiListStr, String::class.java)
            loginStatusApiList = apiList
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    fun parsePrefixList(prefixListStr: String?) {
        if (prefixListStr.isNullOrEmpty()) {
            return
        }
        try {
            // 解析校园接口前缀列表
            val prefixList = JSON.parseArray(prefixListStr, String::class.java)
            campusApiPrefixList = prefixList
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }
}
