/*
 * Builds the app's route URLs by joining a host with a fixed path constant. The host is chosen
 * from AppInfo.env: 0 picks each ONLINE_ host, and any other value picks the matching PRE_ host.
 * The host vals are read once, when the object is first initialized, so later env changes do not
 * reach them or the URL vals built from them. getAIAssistantUrl, by contrast, checks env on every
 * call. The const paths, keys and hosts below are inlined by the compiler, so their place after
 * the vals that use them does not matter.
 */
package com.tmall.campus.route

import android.net.Uri
import com.tmall.campus.utils.AppInfo

/**
 * 功能路由 url集合及常量
 */
object LocalUrls {

    // 可跨项目使用的host
    @JvmField
    val CERTIFICATION_HOST_NAME =
        if (AppInfo.env == 0) ONLINE_CERTIFICATION_HOSTNAME else PRE_CERTIFICATION_HOSTNAME
    @JvmField
    val BIZ_HOSTNAME = if (AppInfo.env == 0) ONLINE_BIZ_HOSTNAME else PRE_BIZ_HOSTNAME
    @JvmField
    val SHARE_HOST_NAME = if (AppInfo.env == 0) ONLINE_SHARE_HOSTNAME else PRE_SHARE_HOSTNAME
    @JvmField
    val RESOURCE_HOST_NAME = if (AppInfo.env == 0) ONLINE_RESOURCE_HOSTNAME else PRE_RESOURCE_HOSTNAME
    val CAMPUS_CONTENT_HOST = if (AppInfo.env == 0) ONLINE_CAMPUS_CONTENT_HOST else PRE_CAMPUS_CONTENT_HOST

    // 可跨项目使用的url
    val STUDENT_AUTHENTICATE_URL = "$CERTIFICATION_HOST_NAME$STUDENT_AUTHENTICATE_PATH" //实名认证流程
    val STUDENT_EDIT_INFO_URL = "$BIZ_HOSTNAME$STUDENT_EDIT_INFO_PATH" // 编辑个人信息
    val ACCOUNT_AND_SECURITY_URL = "$BIZ_HOSTNAME$ACCOUNT_AND_SECURITY_PATH" // 账号与安全
    val DRIVING_URL = "$BIZ_HOSTNAME$DRIVING_PATH" // 进入驾校小程序
    /**
     * The only URL built on the share host; every other URL here uses the biz host, except student
     * authentication, which uses the certification host.
     */
    val LAUNDRY_URL = "$SHARE_HOST_NAME$LAUNDRY_PATH"
    val FLOWER_URL = "$BIZ_HOSTNAME$FLOWER_PATH"  // 送花打开页
    val ABOUT_APP_URL = "$BIZ_HOSTNAME$ABOUT_APP_PATH" // 关于APP
    val SIGN_IN_URL = "$BIZ_HOSTNAME$SIGN_IN_PATH" // 签到页
    val REPORT_USER_URL = "$BIZ_HOSTNAME$REPORT_USER_PATH" // 打开举报页
    val SEND_FLOWER_RECORD_URL = "$BIZ_HOSTNAME$SEND_FLOWER_RECORD_PATH" // 送花记录页
    val COLLECTION_CARD_URL = "$BIZ_HOSTNAME$COLLECTION_CARD_PATH" // 打开卡牌集卡页
    val PAY_SUCCESS_URL = "$BIZ_HOSTNAME$WEEX_PAY_SUCCESS_PATH" // 支付成功页

    /**
     * Appends the pair authLink=appAuthTask to the URL read from LocalUrlConfig, and Uri.Builder
     * places it after any query already there. Any exception while parsing or building returns
     * that URL unchanged, without the extra parameter.
     */
    fun getStudentAuthUrl(): String = try {
    	Uri.parse(LocalUrlConfig.STUDENT_AUTHENTICATE_URL).buildUpon()
    		.appendQueryParameter(QUERY_AUTH_LINK, APP_AUTH_TASK)
            .build().toString()
    } catch (e: Exception) {
        LocalUrlConfig.STUDENT_AUTHENTICATE_URL
    }
    /**
     * The date is appended raw after date=, with no format check. For example, 202401 gives
     * .../bookkeeping/detail?loginRequired=true&date=202401.
     */
    fun getBillDetailUrl(date: String) = "$BIZ_HOSTNAME$BILL_DETAIL_PATH$date" // 账单明细(yyyyMM)

    fun getBillStatsUrl(date: String) = "$BIZ_HOSTNAME$BILL_STATS_PATH$date" // 账单统计(yyyyMM)

    fun getResourceQueryUrl() = "$RESOURCE_HOST_NAME$QUERY_RESOURCE_DETAIL_PATH" // 资源查询

    fun getAIFortuneTellingUrl() = "$BIZ_HOSTNAME$AI_FORTUNE_TELLING_PATH" // 打开AI算命页

    /**
     * Returns a whole URL rather than host plus path, and reads env on each call instead of using
     * a cached host.
     */
    fun getAIAssistantUrl() =
        if (AppInfo.env == 0) ONLINE_AI_ASSISTANT_URL else PRE_AI_ASSISTANT_URL // 打开AI助理

    // 实名认证H5
    const val STUDENT_AUTHENTICATE_PATH =
        "/app/tmall-xiaoyuan/campus-student-certification/certificationflow?loginRequired=true&taobaoIdRequired=true"

    // 编辑个人信息
    const val STUDENT_EDIT_INFO_PATH = "/app/tmall-xiaoyuan/page-m-webview/infoEdit"


    // 账号与安全
    const val ACCOUNT_AND_SECURITY_PATH = "/app/tmall-xiaoyuan/page-m-webview/account/security"

    /**
     * Everything after # is a fragment, so text concatenated onto the end of this string lands
     * inside the fragment, not the query.
     */
    const val DRIVING_PATH = "/app/tmall-xiaoyuan/page-m-miniapp/index.html?loginRequired=true&taobaoIdRequired=true#/pages/commonLoading/index"

    const val LAUNDRY_PATH = "/app/tmall-xiaoyuan/tmxy-m-share/laundry/deviceDetail?loginRequired=true&taobaoIdRequired=true"

    // 送花打开页
    const val FLOWER_PATH= "/app/tmall-xiaoyuan/page-m-webview/flower?loadType=flower&autoClose=true"

    /**
     * Unlike the page paths, this one has no query and no host is joined to it here.
     */
    const val FORTUNE_DATA_PATH= "/ai/fortunetelling/today_fate"

    // AI算命页
    const val AI_FORTUNE_TELLING_PATH = "/app/tmall-xiaoyuan/page-m-webview/fortuneTelling/main?hideNavigator=true&useStream=true&tab=3"

    // 关于APP
    const val ABOUT_APP_PATH = "/app/tmall-xiaoyuan/page-m-webview/application/about"

    // 签到页
    const val SIGN_IN_PATH = "/app/tmall-xiaoyuan/page-m-webview/guide/calendar?hideNavigator=true&loginRequired=true"

    // 举报页
    const val REPORT_USER_PATH = "/app/tmall-xiaoyuan/page-m-webview/feedback/report?loginRequired=true"

    // 送花记录页
    const val SEND_FLOWER_RECORD_PATH = "/app/tmall-xiaoyuan/page-m-webview/flower/receiveDetail?hideNavigator=true"

    // 卡牌集卡
    const val COLLECTION_CARD_PATH = "/app/tmall-xiaoyuan/page-m-webview/guide/card-collection?hideNavigator=true&loadType=backToSchool"

    // 支付成功
    const val WEEX_PAY_SUCCESS_PATH = "/app/tmall-xiaoyuan/campus-weex-app/payment-success?wh_weex=true&weex_mode=dom&hideNavigator=true&statusBarMode=dark&loginRequired=true"

    // 资源检索
    const val BILL_DETAIL_PATH = "/app/tmall-xiaoyuan/page-m-webview/bookkeeping/detail?loginRequired=true&date="
    /**
     * Ends with date= so getBillStatsUrl can append the month directly, like BILL_DETAIL_PATH does
     * for getBillDetailUrl.
     */
    const val BILL_STATS_PATH = "/app/tmall-xiaoyuan/page-m-webview/bookkeeping/statistics?loginRequired=true&date="

    /**
     * Joined with the resource host, not the biz host, in getResourceQueryUrl.
     */
    const val QUERY_RESOURCE_DETAIL_PATH = "/delivery/resource/backdoor/query/detail"

    // AI助理
    const val ONLINE_AI_ASSISTANT_URL = "https://ai.assistant.example/?useStream=true&loginRequired=true"
    const val PRE_AI_ASSISTANT_URL = "https://pre-ai.assistant.example/?useStream=true&loginRequired=true"


    /**
     * Query keys; the next three carry the id of the comment, post or user being reported.
     */
    const val QUERY_SOURCE = "source"
    const val QUERY_REPORT_COMMENT_ID = "commentId" // 举报评论id
    const val QUERY_REPORT_POST_ID = "postId" // 举报帖子id
    const val QUERY_REPORT_USER_ID = "reportUserId" // 举报用户id

    const val PARAM_SCREENSHOT = "screenshot"// 截图
    /**
     * Key and value added together as one query pair by getStudentAuthUrl.
     */
    const val QUERY_AUTH_LINK = "authLink" // 从哪跳转过来
    const val APP_AUTH_TASK = "appAuthTask"
    // 可跨项目使用的host
    const val ONLINE_CERTIFICATION_HOSTNAME = "https://certification.portal.example" // 学生认证线上环境
    const val PRE_CERTIFICATION_HOSTNAME = "https://pre-certification.portal.example" // 学生认证预发环境

    const val ONLINE_BIZ_HOSTNAME = "https://biz.portal.example" // 业务线上环境
    const val PRE_BIZ_HOSTNAME = "https://pre-biz.portal.example" // 业务预发环境

    const val ONLINE_SHARE_HOSTNAME = "https://share.portal.example" // 分享线上域名
    const val PRE_SHARE_HOSTNAME = "https://pre-share.portal.example" // 分享预发域名

    const val ONLINE_RESOURCE_HOSTNAME = "https://resources.internal.example" // 资源线上环境
    const val PRE_RESOURCE_HOSTNAME = "https://pre-resources.internal.example" // 资源预发环境

    const val ONLINE_CAMPUS_CONTENT_HOST = "https://campus-content.portal.example"// 内容线上环境
    const val PRE_CAMPUS_CONTENT_HOST = "https://pre-campus-content.portal.example"// 内容预发环境
}
