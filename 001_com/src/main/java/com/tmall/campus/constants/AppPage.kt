/*
 * Holds the page-name strings the app uses, plus one key, in one object so that callers share
 * exact spellings. The values mix lowercase, capitalised and underscore styles, and several differ
 * from their constant names. Callers must use the constant rather than retyping the text.
 */
package com.tmall.campus.constants

object AppPage {

    const val PAGE_POST_MAKE_MONEY = "page_post_make_money"
    const val PAGE_POST_INSPIRATION = "page_post_inspiration"
    const val PAGE_AI_CHAT = "page_ai_chat"
    const val PAGE_AI_CHAT_HISTORY = "page_ai_chat_history"

    /**
     * Value and constant name differ, so trace usages by the constant.
     */
    const val PAGE_MAKE_AI_PHOTO = "page_upload_photos"

    /**
     * The value has a capitalised AI, and string matching on it is case-sensitive.
     */
    const val PAGE_AI_PHOTO_RECORDS = "page_AI_photo_records"

    const val PAGE_AI_PHOTO_DETAIL = "page_AI_photo_detail"

    /**
     * These values start with a capital P, while many later ones are lowercase.
     */
    const val PAGE_HOME = "Page_Home"
    const val PAGE_CHAT = "Page_chat"
    /**
     * The message page values carry the zdz prefix, though their constant names do not show it.
     */
    const val PAGE_SYSTEM_MESSAGE = "Page_zdzmessage_notice"
    const val PAGE_SESSION = "Page_zdzmessage_home"
    const val PAGE_FOLLOW_MESSAGE = "page_new_follow"
    const val PAGE_PRAISE_MESSAGE = "page_zdz_thumbsup"
    const val PAGE_COMMENT_MESSAGE = "page_zdz_comment"
    const val PAGE_FOLLOW_TAB = "page_zdz_follow"
    const val PAGE_COMMUNITY = "Page_zdz_homepage"
    const val PAGE_COMMUNITY_TAB = "page_community_tab"
    const val PAGE_FANS_TAB = "page_zdz_myfans"
    const val PAGE_MY_POST = "Page_zdz_mine"
    const val PAGE_POST_DETAIL = "page_zdz_pagedetail"
    const val PAGE_CUSTOM_POST = "Page_post_exact"
    const val PAGE_SYSTEM_POST = "Page_post_random"
    const val PAGE_MINE = "Page_Mine"
    const val PAGE_SCHOOL = "Page_School"
    const val PAGE_SETTING = "Page_Setting"
    const val PAGE_SHARE = "Page_Share"
    const val PAGE_RECOMMEND_SETTING = "Page_RecommendSetting"
    /**
     * The value names the unblock action rather than the blacklist in the constant name.
     */
    const val PAGE_BLACKUSER_SETTING = "Page_unblock"
    const val PAGE_ABOUT = "Page_About"
    const val PAGE_POST = "Page_post"
    const val PAGE_SCAN_CODE = "Page_ScanCode"
    const val PAGE_MEMBER_CODE = "Page_MemberCode"
    const val PAGE_PAY_SUCCESS = "Page_PaySuccess"
    const val PAGE_OPERATE_AD = "page_operate_ad"
    const val PAGE_TOOLS = "Page_Tools"
    const val PAGE_QUICK_LINK = "Page_AllQuickLink"
    const val PAGE_SPLASH = "Page_Splash"

    const val PAGE_MOBILE_LOGIN = "Page_MobileLogin"
    /**
     * This is the only constant with a mixed-case name, so it must be referenced as PAGE_Popup
     * exactly.
     */
    const val PAGE_Popup = "Page_Popup"

    const val PAGE_HOT_SPLASH = "Page_Hot_Splash"
    const val PAGE_SMS_CODE = "Page_SmsCode"

    const val PAGE_ONE_KEY_LOGIN = "Page_OneKeyLogin"

    const val PAGE_SHARE_FRIEND = "page_share_friend"

    const val PAGE_SHARE_FANS = "page_share_fans"

    const val PAGE_SHARE_CONTACT = "page_share_contact"

    const val PAGE_WEEX = "page_weex"

    /**
     * The value uses a different prefix from the other page names.
     */
    const val PAGE_HOT_TOPIC = "partner_hotdiscussion"

    const val PAGE_VOTE_TOPIC = "page_vote_topic"

    const val PAGE_TOPIC_DETAIL = "page_topic_detail"

    const val PAGE_COMMODITY_SEARCH = "Page_CommoditySearch"
    const val PAGE_MAP_SEARCH = "Page_MapSearch"

    const val PAGE_RED_FLOWER = "Page_RedFlower"

    const val PAGE_USER_GUIDE = "Page_UserGuide"

    const val PAGE_GIFT = "page_gift"

    /**
     * The photosolve values share one stem, with crop, history and detail suffixes.
     */
    const val PAGE_PHOTO_SOLVE = "page_photosolve"

    const val PAGE_PHOTO_CROP = "page_photosolve_crop"

    const val PAGE_PHOTO_SOLVE_HISTORY = "page_photosolve_history"

    const val PAGE_PHOTO_SOLVE_DETAIL = "page_photosolve_detail"

    const val PAGE_CASHIER = "Page_Cashier"

    const val PAGE_COURSE_OTHER_GUIDE = "page_course_other_guide"

    const val PAGE_COURSE_HOME = "page_course_home"

    const val PAGE_ECOMMERCE = "page_ecommerce"

    /**
     * 问达校园授权页面
     */
    const val PAGE_WD_AUTH = "page_eco_authorize"
    const val PAGE_ELEME_AUTH = "page_eleme_authorize"

    const val PAGE_NOTIFICATION_SETTINGS = "page_notification_settings"

    const val PAGE_ORDER_DETAILS = "Page_OrderDetails"
    /**
     * This is not a page name but a camel-case key, placed among the pages.
     */
    const val COMMUNITY_TAB_TYPE = "tabType"

    const val PAGE_NFC_DISPATCH_ACTIVITY = "page_nfc_dispatch"

    const val PAGE_WIDGET_DISPATCH = "page_widget_dispatch"

    //课表
    const val PAGE_TIME_TABLE = "page_time_table"
    //手动创建课表
    const val PAGE_TIME_TABLE_SETTING = "page_time_table_setting"

    const val PAGE_CUSTOMER_SERVICE_LIST = "page_customer_service_list"
    //客服详情
    const val PAGE_CUSTOMER_SERVICE_DETAIL = "page_customer_service_detail"
    const val PAGE_TAKU_INIT = "page_taku_init"
    const val PAGE_ADVERTISEMENT_SETTING = "page_advertisesetting"
    /**
     * Capital P, like the other Page_ values.
     */
    const val PAGE_CIPHER = "Page_Cipher"
}
