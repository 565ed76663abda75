/*
 * Configures the Taobao login SDK for this app: it logs in automatically at init, uses the
 * mainland China region, and limits entry to mobile, one-key and SMS login, with password login
 * and login history turned off.
 */
package com.tmall.campus.user.settings

import com.ali.user.mobile.model.RegionInfo
import com.taobao.login4android.login.DefaultTaobaoAppProvider
import com.tmall.campus.user.R
import com.tmall.campus.utils.AppInfo

class UserProvider : DefaultTaobaoAppProvider() {

    init {
        setInitWithAutoLogin(true)
    }

    override fun getSite() = 96

    /**
     * 淘宝登录SDK的鉴权信息
     */
    override fun getAuthSDKInfo() = AppInfo.getExtraData("auth_sdk_secret")

    /**
     * 当前地区信息
     */
    override fun getCurrentRegion() = RegionInfo().apply {
        name = "中国大陆"
        domain = "CN"
        code = "+86"
        // Accepts 11 digits starting with 1, optionally preceded by 86 with no plus sign; for
        // example 86 followed by 1 and ten more digits passes, while a +86 prefix fails.
        checkPattern = "^(86){0,1}1\\d{10}$"
    }

    override fun supportMobileLogin() = true

    /**
     * 是否支持一键登录
     */
    override fun supportOneKeyLogin() = true

    /**
     * 是否支持两步式手机号登录
     */
    override fun supportTwoStepMobileLogin() = true

    /**
     * 是否优先展示推荐登录页
     */
    override fun isRecommendPageFirst() = true

    /**
     * 是否支持密码登录
     */
    override fun supportPwdLogin() = false

    /**
     * 是否显示登录历史
     */
    override fun isShowHistoryFragment() = false

    /**
     * 是否始终优先短信登录
     */
    override fun alwaysSMSLoginPriority() = true

    /**
     * 登录页样式
     */
    override fun getLoginStyle(): Int = R.style.LoginTheme
}
