/*
 * Holds the route paths and extra-parameter keys shared by the router, plus helpers that build a
 * scheme URI from a path and choose between two web routes for a URL. Paths are strings such as
 * "/main/page" that Router passes to DRouter, after rewriting some of them with the tab and key
 * constants defined here. systemPaths, pathCallbackMap and wholePathSet group paths into lookup
 * collections, built once when the object is first initialized. getWebPath reads its pattern from
 * ConfigUtils on every call, so it needs the configuration layer to be usable whenever a web URL
 * is routed.
 */
package com.tmall.campus.route

import android.net.Uri
import androidx.core.net.toUri
import com.tmall.campus.configcenter.ConfigUtils

object RoutePath {
    const val SCHEME_TMALL_CAMPUS = "tmallcampus"

    const val DX = "/dx"
    const val DX_PREVIEW = "/dx/dxPreview"
    const val WEEX = "/weex/open"
    const val SPLASH_ACTIVITY = "/main/splash"
    const val HOT_SPLASH_ACTIVITY = "/main/hotSplash"
    /**
     * Router matches this with a plain substring test and also puts it in place of COMMUNITY_PAGE,
     * so changing the value alters both rewrites.
     */
    const val MAIN_ACTIVITY = "/main/page"
    const val ALL_QUICK_LINK = "/main/allQuickLink"

    const val SETTINGS_ACTIVITY = "/profile/settings"
    const val BLUETOOTH_SETTINGS = "/system/bluetooth"
    const val LOCATION_SETTINGS = "/system/location"
    const val WIFI_SETTINGS = "/system/wifi"
    const val NOTIFICATION_SETTINGS = "/notification/settings"
    const val REMOTE_PUSH_SETTINGS = "/system/remotePush"
    const val SYSTEM_SETTINGS = "/system/settings"
    /**
     * Groups five system-related paths. NOTIFICATION_SETTINGS sits under /notification and is not
     * a member. setOf gives a read-only Set.
     */
    val systemPaths = setOf(
        SYSTEM_SETTINGS,
        WIFI_SETTINGS,
        BLUETOOTH_SETTINGS,
        LOCATION_SETTINGS,
        REMOTE_PUSH_SETTINGS,
    )

    const val SCANCODE_ACTIVITY_TOOLS_CAPTURE = "/tools/scan"

    const val SCHOOL_TOOLS = "/school/tools"

    //general web view
    const val WEB_ACTIVITY = "/web/open"
    const val NATIVE_WEB_ACTIVITY = "/system/web"
    const val EMBED_WEB_ACTIVITY = "/base/EmbedWebViewActivity"

    const val MAP_SEARCH_ACTIVITY = "/map/search"

    const val LOGIN = "/user/login"

    const val UNION_PAY_AUTH = "/unionpay/auth"

    const val SESSION_ACTIVITY = "/chat/list"
    const val CUSTOMER_SERVICE_CHAT_ACTIVITY = "/chat/customerServiceDetails"
    const val SHOP_SESSION_ACTIVITY = "/chat/customerServiceList"
    const val TRANSFER_TO_AGENT = "/chat/transferToAgent"
    const val CHAT_ACTIVITY = "/chat/details"

    const val JUMP_LANDING_ACTIVITY = "/jumpLanding/updateGuide"

    const val POST_DETAIL = "/post/detail"

    const val STUDENT_AUTH = "/user/studentAuth"
    const val EVENT_STUDENT_AUTH_STATUS_CHANGE = "studentAuthStatusDidChange"
    const val KEY_STUDENT_AUTH_STATUS = "studentAuthStatus"
    const val KEY_STUDENT_AUTH_REQUIRED = "studentAuthRequired"

    const val KEY_TAOBAO_ID_REQUIRED = "taobaoIdRequired"

    const val CASHIER = "/base/cashier"
    const val CASHIER_PAY_SUCCESS = "/cashier/success"
    const val KEY_SOURCE_FROM = "source_from"
    const val NORMAL = "normal"
    const val RECENT = "RECENT"

    const val SCHOOL_CHOOSE = "/school/choose"
    //公共key
    const val KEY_URL = "url"
    const val KEY_UID = "uid"
    /**
     * Same string as KEY_UID. Router's profile-post rewrite turns OLD_KEY_HOMEPAGE_HAVANAID into
     * this value, so "homepageHavanaId=7" becomes "uid=7".
     */
    const val KEY_HOMEPAGE_HAVANAID = "uid"
    const val OLD_KEY_HOMEPAGE_HAVANAID = "homepageHavanaId"
    const val KEY_TYPE = "type"
    const val KEY_ORDER = "order"
    const val KEY_CLOSEABLE = "closeable"
    const val KEY_BIZ_ID = "bizId"
    const val KEY_BIZ_TYPE = "bizType"
    const val KEY_THIRD_SERVICE = "third_service"  // 第三方服务
    const val KEY_EXTENSION = "extension"
    const val KEY_LOGIN_REQUIRED = "loginRequired"
    const val KEY_FROM = "from"
    const val KEY_STATUS_BAR_MODE = "statusBarMode"
    const val KEY_STATUS_BAR_MODE_DART = "dark"
    const val KEY_WEB_MODE = "webMode"
    const val KEY_STATUS_BAR_MODE_LIGHT = "light"
    const val KEY_HIDE_NAVIGATOR = "hideNavigator"
    const val KEY_HIDE_TITLE_BAR = "hideTitleBar"
    const val KEY_NEED_DECODE = "needDecode"
    const val KEY_SHARE_HAVANA_ID = "shareHavanaId"
    const val KEY_SHARE_SEMESTER_ID = "shareSemesterId"
    const val KEY_SHORTCUT = "KEY_SHORTCUT"
    const val PARAM_ACTION = "needNoAction"
    const val PARAM_ID = "id"
    /**
     * Router reads this query parameter to pick the member route, and appends it with
     * PARAM_COMMUNITY when it rewrites COMMUNITY_PAGE.
     */
    const val PARAM_TAB = "tab"

    //waihuan weex
    const val KEY_WH_WEEX = "wh_weex"
    const val KEY_WEEX_POP = "weexPop"
    const val KEY_AUTO_CLOSE = "autoClose"
    const val KEY_USE_NATIVE_STACK = "useNativeStack"
    //跳转回原生页面
    const val RETURN_URL = "returnUrl"

    const val PARAM_MALL = "mall"
    const val KEY_MALL_HOME_URL = "mall_home_url"
    const val PARAM_HOME = "home"
    const val PARAM_PRELOAD = "preload"
    const val PARAM_PROFILE = "profile"
    const val PARAM_KEY = "key"

    //系统消息
    const val SYSTEM_MESSAGE_ACTIVITY = "/chat/system"

    const val COMMUNITY_MESSAGE = "/community/message"
    const val PARAM_COMMUNITY = "community"
    const val PARAM_CHANNEL = "channel"

    const val PROFILE_POST = "/user/profile"

    /**
     * Router rewrites this path to PROFILE_POST only when the same string also contains
     * OLD_KEY_HOMEPAGE_HAVANAID. Otherwise it is routed as is, and it is also listed in
     * wholePathSet.
     */
    const val OLD_PROFILE_POST = "/profile/post"

    // for switch bottom tab
    const val PARAM_COMMUNITY_TAB = "communityTab"
    const val PARAM_COMMUNITY_TAB_NAME = "communityTabName"
    const val PARAM_BOOT_TAB = "bootTab"

    const val WD_AUTH = "/wd/auth"
    const val WD_AUTH_RESULT = "authResult"

    const val WD_BROWSER = "/wd/browser"

    const val FOLLOW = "FOLLOW"
    const val FANS = "FANS"
    const val PARAM_REASON = "reason"

    // SCAN NFC
    const val NFC_READ_WATER_CARD_CODE = "/nfc/readWaterCardCode"
    const val CHANNEL_VALUE_NFC = "nfc"

    const val MEMBER_ACTIVITY = "/member/pay"
    const val UNKNOWN = "unknown"

    const val SIGN_DETAIL = "/sign/detail"

    //搜索
    const val COMMODITY_SEARCH = "/search/commodity"

    //用户主页
    const val USER_SITE = "userSite"
    const val PARAM_PATH = "path"

    //AI人群画像
    const val POST_AI_REAL_DETAIL = "/aiPortrait/detail"
    const val AI_PORTRAIT_LIST_ACTIVITY = "/aiPortrait/list"
    const val PARAM_TYPE_AI = "AI"
    const val PARAM_POST_AI_JSONDATA = "jsonData"
    /**
     * Same key as PARAM_ID, so both names read or write the one "id" parameter.
     */
    const val PARAM_POST_AI_TASKID = "id"

    //发布动态
    const val PUBLISH_POST_ACTIVITY = "/publish/post"
    const val PARAM_PUBLISH_TAB_INDEX = "publishTabIndex"
    const val PARAM_POST_ID = "postId"
    const val PARAM_POST_TYPE = "postType"
    const val PARAM_POST_INFO = "postInfo"
    const val PARAM_HEIGHT = "height"
    const val PARAM_WIDTH = "width"

    const val CANCEL_EVENT = "cancelEvent"
    const val BIZ_ORDER_IDS = "bizOrderIds"
    const val SHOW_SUCCESS_PAGE = "showSuccessPage"
    const val BACK_TO_SCHOOL = "backToSchool"
    const val MEGA = "mega"
    const val FLOWER = "flower"

    //Community tab pager
    const val COMMUNITY_PAGE = "/community/page"

    /**
     * When PARAM_TAB has this value and MainTabConfigUtils.mainTabConfig() returns true, Router
     * swaps MAIN_ACTIVITY for MEMBER_ACTIVITY.
     */
    const val PARAM_MEMBER_CODE = "membercode"

    //ELEME
    const val KEY_ELEME_LOGIN = "elemeLogin"
    const val KEY_LOAD_TYPE = "loadType"
    const val ELEME_URL = "elemeUrl"

    // for bindTaobao
    const val BIND_TAOBAO = "/user/bindTaobao"
    const val PARAM_BROWSE_TIME = "browseTime"
    const val PARAM_BROWSE_TASK_ID = "browseTaskId"

    //MembercodePay
    const val MEMBERCODE_PAY_SUCCESS_ACTIVITY = "/pay/success"

    const val PARAM_TEXT = "text"
    const val PARAM_CHAT_TYPE = "chatType"

    //课程预览页
    const val COURSE_HOME = "/course/home"
    const val COURSE_PREVIEW = "/course/preview"
    const val PARAM_PREVIEW_URL = "previewUrl"

    //话题深化
    const val TOPIC_DETAIL = "/topic/detail"
    const val VOTE_TOPIC_DETAIL = "/votetopic/detail"
    const val FOLLOW_FANS = "/community/followFans"

    /**
     * Same string as FLOWER above, so either constant produces the same key.
     */
    const val PARAM_FLOWER = "flower"
    const val PARAM_PHOTO_PATH = "photoPath"
    const val PARAM_COURSE = "course"

    // curriculum
    const val TIME_TABLE_ACTIVITY = "/course/timeTable"
    const val TIME_TABLE_SETTING_ACTIVITY = "/course/timeTableSetting"

    // PhotoSolve
    const val PHOTO_SOLVE_ACTIVITY = "/photoSolve/page"
    const val PHOTO_SOLVE_DETAIL_ACTIVITY = "/photoSolve/detail"
    const val PHOTO_SOLVE_LIST_ACTIVITY = "/photoSolve/history"
    const val TAB_SHOT_FOR_ANSWER = "photoSolve"
    const val TAB_SCAN = "scan"

    // AIPhoto
    const val AI_CHAT_ACTIVITY = "/ai/chat"
    const val AI_CHAT_HISTORY_ACTIVITY = "/ai/chat/history"
    const val PARAM_AI_SESSION = "aiSession"
    const val PARAM_AI_SESSION_ID = "aiSessionId"
    const val PARAM_AI_PHOTO_STYLE_ID = "aiPhotoStyleId"
    const val PARAM_AI_CATEGORY_ID = "aiCategoryId"

    const val AI_ASSISTANT_ACTIVITY = "/aiassistant/chat"
    const val AI_ASSISTANT_HISTORY_ACTIVITY = "/ai/assistant/history"
    const val AI_ASSISTANT_GUIDE_ACTIVITY = "/ai/assistant/guide"

    //发布求购帖
    const val TRADE_POST_ACTIVITY = "/publish/tradePost"

    //话题
    const val HOT_TOPIC = "/community/hotTopic"
    const val PARAM_INITIAL_TOPIC = "initialTopic"
    const val PARAM_TOPIC_ID = "topicId"

    const val PARAM_TARGET = "target"

    //饿了么
    const val ELEME_AUTH = "/eleme/auth"

    //信息流搜索
    const val POST_SEARCH = "/post/search"

    /**
     * Maps three paths to true. A get on any other path returns null, not false. hashMapOf returns
     * a mutable HashMap, so any code holding RoutePath can add or change entries at runtime.
     */
    val pathCallbackMap =
        hashMapOf(
            SCANCODE_ACTIVITY_TOOLS_CAPTURE to true,
            MAP_SEARCH_ACTIVITY to true,
            SCHOOL_CHOOSE to true
        )

    /**
     * Set of known paths, including the root "/". Of the path constants declared above,
     * REMOTE_PUSH_SETTINGS and TRANSFER_TO_AGENT are the only ones it leaves out, so contains
     * returns false for them. A new path constant has to be added here before a membership check
     * accepts it.
     */
    val wholePathSet = setOf(
        "/", DX, DX_PREVIEW, WEEX, SPLASH_ACTIVITY, SCANCODE_ACTIVITY_TOOLS_CAPTURE, MAIN_ACTIVITY,
        SCHOOL_TOOLS, WEB_ACTIVITY, NATIVE_WEB_ACTIVITY, EMBED_WEB_ACTIVITY, SETTINGS_ACTIVITY,
        SYSTEM_SETTINGS, BLUETOOTH_SETTINGS, LOCATION_SETTINGS, WIFI_SETTINGS, MAP_SEARCH_ACTIVITY,
        LOGIN, UNION_PAY_AUTH, BIND_TAOBAO, SESSION_ACTIVITY, SHOP_SESSION_ACTIVITY,
        CHAT_ACTIVITY, CUSTOMER_SERVICE_CHAT_ACTIVITY, JUMP_LANDING_ACTIVITY, STUDENT_AUTH,
        CASHIER, CASHIER_PAY_SUCCESS, SCHOOL_CHOOSE, ALL_QUICK_LINK, SIGN_DETAIL,
        PROFILE_POST, OLD_PROFILE_POST, WD_AUTH, WD_BROWSER, NOTIFICATION_SETTINGS, MEMBER_ACTIVITY,
        COMMODITY_SEARCH, SYSTEM_MESSAGE_ACTIVITY, COMMUNITY_MESSAGE, POST_DETAIL,
        AI_PORTRAIT_LIST_ACTIVITY, PUBLISH_POST_ACTIVITY, HOT_SPLASH_ACTIVITY, HOT_TOPIC,
        TOPIC_DETAIL, VOTE_TOPIC_DETAIL, FOLLOW_FANS, MEMBERCODE_PAY_SUCCESS_ACTIVITY, COMMUNITY_PAGE,
        POST_AI_REAL_DETAIL, PHOTO_SOLVE_ACTIVITY, PHOTO_SOLVE_DETAIL_ACTIVITY,
        PHOTO_SOLVE_LIST_ACTIVITY, AI_CHAT_ACTIVITY, AI_CHAT_HISTORY_ACTIVITY,
        NFC_READ_WATER_CARD_CODE, ELEME_AUTH, POST_SEARCH, COURSE_PREVIEW, COURSE_HOME,
        TIME_TABLE_ACTIVITY, TIME_TABLE_SETTING_ACTIVITY, TRADE_POST_ACTIVITY, AI_ASSISTANT_ACTIVITY,
        AI_ASSISTANT_HISTORY_ACTIVITY, AI_ASSISTANT_GUIDE_ACTIVITY
    )

    /**
     * 用 tmallcampus scheme 构建原生跳转Uri
     */
    fun buildNativeRouteUri(
        path: String
    ): Uri {
        return buildString {
            append(SCHEME_TMALL_CAMPUS)
            append(":/")
            append(path)
        }.toUri()
    }

    /**
     * url匹配配置的正则时走wd浏览器，否则走普通web页
     */
    fun getWebPath(url: String): String {
        // The pattern is read again on each call, so a changed configuration value applies to the
        // next URL routed.
        val wdHostRegex =
            ConfigUtils.readStringConfig("wd_mall_regex", "")

        // toRegex throws PatternSyntaxException for a pattern that does not compile, and
        // getWebPath does not catch it.
        val localRegex = wdHostRegex.toRegex()
        // matches requires the whole URL to fit the pattern. A pattern written for just a host
        // name does not match a full URL unless it allows the text around it, for example with
        // ".*" at both ends.
        return if (localRegex.matches(url)) {
            WD_BROWSER
        } else {
            WEB_ACTIVITY
        }
    }
}
