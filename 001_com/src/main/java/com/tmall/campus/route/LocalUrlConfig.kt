/*
 * Resolves app navigation URLs from remote configuration and turns scanned QR text into a route.
 * Each URL field is read once through ConfigUtils when the object is first initialized, with a
 * built-in fallback. handleScanResult fills the shared scanRulesMap from Base64-encoded JSON
 * rules, matches the scan against each pattern and passes the matching target to
 * combineScanResultUrl. combineScanResultUrl reads the same map through getKeyForValue for its
 * host check, so both depend on handleScanResult having run first. The remaining helpers append
 * query parameters to fixed or configured URLs.
 */
package com.tmall.campus.route

import android.net.Uri
import com.alibaba.fastjson.JSON
import com.alibaba.fastjson.JSONObject
import com.tmall.campus.configcenter.ConfigUtils
import com.tmall.campus.route.bean.SignInInfo
import com.tmall.campus.utils.AppInfo
import com.tmall.campus.utils.Base64Utils
import com.tmall.campus.utils.JsonUtil

/**
 * 本地连接配置
 *
 **/
object LocalUrlConfig {


    /**
     * Field names inside each scan rule JSON object, plus the query parameter that carries the raw
     * scan text to a non-direct target.
     */
    const val KEY_TARGET = "target"
    const val KEY_RULE = "rule"
    const val KEY_RESULT = "result"
    /**
     * A rule whose target equals this returns the scan text itself instead of wrapping it in
     * another URL.
     */
    const val TARGET_DIRECT = "direct"


    //实名认证
    val STUDENT_AUTHENTICATE_URL: String =
        ConfigUtils.readStringConfig("student_certification_url", LocalUrls.STUDENT_AUTHENTICATE_URL)

    //高级认证
    val SENIOR_CERTIFICATION_URL: String =
        ConfigUtils.readStringConfig("senior_certification_url", LocalUrls.STUDENT_AUTHENTICATE_URL)

    //一键认证, 认证授权协议, 学生会员权益
    val STUDENT_ONE_CLICK_AUTHENTICATE_URL: String =
        ConfigUtils.readStringConfig("student_one_click_certification_url", LocalUrls.STUDENT_AUTHENTICATE_URL)
    val USER_AUTH_PROTOCOL_URL: String = ConfigUtils.readStringConfig("user_auth_protocol_url", "")
    val STUDENT_MEMBER_RIGHTS_URL: String = ConfigUtils.readStringConfig("student_member_rights_url", "")

    //编辑个人信息桥接页
    val STUDENT_EDIT_INFO_URL: String =
        ConfigUtils.readStringConfig("info_edit_url", LocalUrls.STUDENT_EDIT_INFO_URL)

    //账户与安全
    val ACCOUNT_AND_SECURITY_URL: String =
        ConfigUtils.readStringConfig("account_and_security_url", LocalUrls.ACCOUNT_AND_SECURITY_URL)

    //意见反馈
    @JvmField
    val FEEDBACK_URL: String = ConfigUtils.readStringConfig("feedback_url","")

    //关于应用
    val ABOUT_APP_URL: String = ConfigUtils.readStringConfig("about_app_url", LocalUrls.ABOUT_APP_URL)


    //红花
    val FLOWER_URL: String =
        ConfigUtils.readStringConfig("red_flower_url", LocalUrls.FLOWER_URL)

    //签到
    val SIGN_IN_URL: String = ConfigUtils.readStringConfig("sign_in_url","")

    //举报
    val REPORT_USER_URL: String =
        ConfigUtils.readStringConfig("report_user_url", LocalUrls.REPORT_USER_URL)
    //送花记录
    val SEND_FLOWER_RECORD_URL: String =
        ConfigUtils.readStringConfig("send_flower_record_url", LocalUrls.SEND_FLOWER_RECORD_URL)
    //领卡
    val COLLECTION_CARD_URL: String =
        ConfigUtils.readStringConfig("receive_card_url", LocalUrls.COLLECTION_CARD_URL)

    //支付结果
    val PAY_SUCCESS_URL: String = ConfigUtils.readStringConfig("pay_success_url", LocalUrls.PAY_SUCCESS_URL)

    //保存扫码规则的Base64
    @JvmField
    val SCAN_REGEX_RULES =
        ConfigUtils.readStringConfig("scan_rule_list", "")

    // 扫码正则表达式组(规则，目标路由或丢弃)
    @JvmField
    val scanRulesMap = mutableMapOf<String, String>()

    //跳转二维码链接白名单校验
    @JvmField
    val PASS_WHITELIST_CHECK = ConfigUtils.readBoolConfig("pass_whitelist_check",true)

    //拍题答疑 / 答疑记录 (native pages)
    const val LOCAL_URL_PHOTO_QA = "${RoutePath.SCHEME_TMALL_CAMPUS}:/${RoutePath.PHOTO_SOLVE_ACTIVITY}"
    const val LOCAL_URL_PHOTO_QA_RECORD = "${RoutePath.SCHEME_TMALL_CAMPUS}:/${RoutePath.PHOTO_SOLVE_LIST_ACTIVITY}"

    @JvmStatic
    fun handleScanResult(scanResult: String): String? {
        // The map is rebuilt from config on every call, so rules from an earlier call never
        // linger; a rule repeated in the JSON keeps its last target.
        scanRulesMap.clear()
        try {
            // The config is Base64 of a JSON array of objects with rule and target fields; a null
            // parse result throws and takes the fallback below.
            val result =
                JSON.parseArray(Base64Utils.decodeToString(SCAN_REGEX_RULES))!!
            result.forEach {
                with(it as JSONObject) {
                    val key = getString(KEY_RULE)
                    val value = getString(KEY_TARGET)
                    scanRulesMap[key] = value
                }
            }

            // mutableMapOf keeps insertion order, so rules are tried in config order and the first
            // pattern matching the whole scan text wins; DOT_MATCHES_ALL lets a dot also match
            // line breaks.
            scanRulesMap.keys.forEach {
                val regex = Regex(pattern = it, option = RegexOption.DOT_MATCHES_ALL)
                if (regex.matches(scanResult)) {
                    val target = scanRulesMap[it]
                    // A matching rule with no target means the scan is dropped, so null is
                    // returned.
                    return if (target.isNullOrEmpty()) {
                        null
                    } else {
                        combineScanResultUrl(target, scanResult)
                    }
                }
            }
            // When no rule matched and AppInfo.env is 0, the scan is dropped; otherwise the raw
            // text is returned unchanged.
            return if (AppInfo.env == 0) null else scanResult
        } catch (e: Exception) {
            e.printStackTrace()
            // Any decode, JSON or bad-pattern error gets the same env-based result as no match.
            return if (AppInfo.env == 0) null else scanResult
        }

    }

    fun combineScanResultUrl(target: String?, scanResult: String): String? {
        try {
            // For a direct target the scan must itself be a URL. Unless whitelist checking is off
            // or its scheme is tmallcampus, its host must fully match the pattern of the first
            // direct rule. A missing rule, a missing host or a mismatch gives null.
            return if (target == TARGET_DIRECT) {
                val uri = Uri.parse(scanResult)
                // App's own scheme skips the host whitelist
                if (PASS_WHITELIST_CHECK && uri.scheme != "tmallcampus") Regex(getKeyForValue()?:return null).matches(uri.host?:return null).takeIf { it }?.let { scanResult }
                else scanResult
            } else {
               Uri.parse(target)?.buildUpon()?.appendQueryParameter(KEY_RESULT, scanResult)?.build()?.toString()
            }
        } catch (e: Exception) {
            // Any parse or build error yields null, which the caller returns as a dropped scan.
            return null
        }
    }

    /**
     * Finds the first rule in config order whose target is direct; it finds nothing until
     * handleScanResult has filled the map.
     */
    fun getKeyForValue(): String? {
        return scanRulesMap.entries.firstOrNull {
            it.value == TARGET_DIRECT
        }?.key
    }

    /**
     * For tab "home" this gives "/main/page?tab=home".
     */
    fun getMainTabPath(tab: String): String {
        return Uri.parse("/main/page")
            .buildUpon()
            .appendQueryParameter("tab", tab)
            .build()
            .toString()
    }

    /**
     * Appends both flags set to true while keeping the Uri's existing parameters, so a flag
     * already present would appear twice.
     */
    fun wrapUserInterceptorQueries(uri: Uri): Uri {
        return uri.buildUpon()
            .appendQueryParameter("taobaoIdRequired", "true")
            .appendQueryParameter("loginRequired", "true")
            .build()
    }

    /**
     * A null or empty source returns the configured URL untouched; otherwise source is appended as
     * a query parameter, and a build error falls back to the untouched URL.
     */
    fun getFeedbackUrl(source: String? = null): String {
        return try {
            if (source.isNullOrEmpty()) FEEDBACK_URL
            else Uri.parse(FEEDBACK_URL)
                .buildUpon()
                .appendQueryParameter("source", source)
                .build()
                .toString()
        } catch (e: Exception) {
            e.printStackTrace()
            FEEDBACK_URL
        }

    }

    /**
     * The sign-in config is Base64 JSON parsed into SignInInfo; text that is not JSON, or any
     * error, yields LocalUrls.SIGN_IN_URL.
     */
    fun getSignInUrl(campusId: String? = null): String? {
        try {
            val signInConfig = Base64Utils.decodeToString(SIGN_IN_URL)
            return if (!JsonUtil.isJson(signInConfig)){
                return LocalUrls.SIGN_IN_URL
            }else{
                val signInInfo = JSON.parseObject(signInConfig, SignInInfo::class.java)
                // A campus listed in schoolIds gets schoolTestURL; any other campus gets
                // dynamicURL, or the local default when that is null or blank.
                if (signInInfo.schoolIds?.contains(campusId)==true){
                    signInInfo.schoolTestURL
                } else {
                    val dynamicUrl = signInInfo.dynamicURL
                    if(dynamicUrl.isNullOrBlank()){
                        LocalUrls.SIGN_IN_URL
                    }else{
                        signInInfo.dynamicURL
                    }
                }
            }
        }catch (e:Exception){
            e.printStackTrace()
            return LocalUrls.SIGN_IN_URL
        }
    }

}
