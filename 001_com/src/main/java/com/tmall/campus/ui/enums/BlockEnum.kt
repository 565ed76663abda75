/*
 * Maps each tracking block identifier to the exact string held in `block`, which the comment below
 * calls UT tracking parameters. Callers pick a constant and read `block`; the enum holds no other
 * state and does no lookup of its own. Constants are grouped by screen or feature, but the string,
 * not the constant name or its group, is the only value other code sees. Several strings repeat or
 * differ only in letter case, so any reverse lookup from string to constant needs care.
 */
package com.tmall.campus.ui.enums

/**
 * @Description: UT埋点相关参数
 */
enum class BlockEnum(val block: String) {
    /**
     * Declaration order fixes each constant's ordinal; inserting a constant mid-list shifts the
     * ordinal of every later one, which matters only to code that stores or compares ordinals
     * rather than names or `block`.
     */
    SCHOOL("school"),
    SCAN("scan_code"),
    BRANDBANNER("brandBanner"),
    /**
     * Values are case-sensitive strings: "Banner" is capitalised while "brandBanner" above starts
     * lower-case, so a case-sensitive comparison against "banner" matches neither.
     */
    BANNER("Banner"),
    GRID("grid"),
    MEMBER_BENEFITS("userrights"),
    MEMBER_BENEFITS_MORE("userrights_more"),
    /**
     * The string differs from the constant name; renaming WAIST leaves "girdle" unchanged, whereas
     * editing the string changes what every reader of `block` receives.
     */
    WAIST("girdle"),
    STOREMODULE("storemodule"),
    STOREMODULE_MORE("storemodule_more"),
    STOREMODULE_MEMBER("storemodule_member"),
    STOREMODULE_TAKEAWAY("storemodule_takeaway"),
    STOREMODULE_TAKEAWAY_CATEGORY("takeaway_category"),
    STOREMODULE_TAKEAWAY_COUPONS("takeaway_coupons"),
    STOREMODULE_TOSTORE("storemodule_instore"),
    STOREMODULE_GROUP_COUPONS("groupcoupon"),
    STOREMODULE_COUPON_PACK("couponspackage"),
    STOREMODULE_COUPON_CENTER("couponscenter"),
    STOREMODULE_PAID_MEMBER_ENTRANCE("paid_membership_entrance"),
    GARDEN_STORE("yuanzili_store"),
    GARDEN_STORE_MORE("yuanzili_more"),
    JOINT_STORE("joint_store"),
    JOINT_STORE_MORE("joint_more"),
    HOME_POPUP("Popup"),
    HOME_POPUP_CLOSE("Popup_close"),
    ITEMINFO("iteminfo_page"),
    ITEMFLOW("itemflow_page"),
    SCHOOL_TOOLS_LEFT("catalogue_left"),
    SCHOOL_TOOLS_RIGHT("catalogue_right"),
    /**
     * Shares "scan_code" with SCAN, so a search such as entries.first { it.block == "scan_code" }
     * returns SCAN, the earlier constant, and never this one; only code holding the constant
     * itself can tell the two apart.
     */
    HOME_SCAN_CODE("scan_code"),

    /*码*/
    MEMBERCODE("membercode_page"),
    MEMBERCODE_PAGE_ALIPAY("membercode_page_alipay"),
    MEMBERCODE_PAGE_WECHAT_PAY("membercode_page_wechatpay"),
    /**
     * The value starts "memebercode" while its neighbours start "membercode", so a test like
     * startsWith("membercode") matches MEMBERCODE_PAGE_WECHAT_PAY but not this entry.
     */
    MEMBERCODE_PAGE_PAY_CHANNEL("memebercode_page_paychannel"),
    MEMBERCODE_PAGE_COUPON_GUIDE("membercode_page_couponInstruct"),
    MEMBERCODE_VIEW_ORDERS("view_store_orders"),
    MEMBERCODE_VIEW_STORE_ID("nfc_storeid"),


    /*红绣球*/
    REDFLOWER("redflower_page"),

    /*我的tab*/
    PROFILEBLOCK1("myspaceblock1"),
    PROFILEBLOCK2("myspaceblock2"),

    /*我的tab*/
    PROFILEBLOCK_RIGHT_DETAIL("myspaceblock_right_detail"),
    PROFILEBLOCK_RIGHT_MORE("myspaceblock_right_more"),
    PROFILEBLOCK_RIGHT_SAVEMONEY("myspaceblock_right_savemoney"),
    PROFILEBLOCK_RIGHT_STUDENTAUDIT("myspaceblock_right_studentaudit"),


    /*树洞发帖*/
    POST_PERSONAL_PAGE("personal_page"),
    SHARE("share"),
    SHARE_CHANNEL("share_channel"),
    SHARE_MORE("share_more"),
    SHARE_CONFIRM("share_confirm"),
    SHARE_MORE_CONFIRM("share_more_confirm"),
    CARD_MESSAGE("card_message"),

    /**
     * Open-screen ad values begin with an upper-case letter, while SDK_OPEN_SCREEN_ADS_DETAIL
     * below uses "open_screen_ads_detail"; the two detail values stay distinct under
     * case-sensitive equality but are equal under equals(other, ignoreCase = true).
     */
    OPEN_SCREEN_ADS("Open_screen_ads"),
    OPEN_SCREEN_ADS_DETAIL("Open_screen_ads_detail"),
    OPEN_SCREEN_ADS_SKIP_BUTTON("Open_screen_ads_skip_button"),
    GRIDLE_ADS("Gridle_ads_open"),
    GRIDLE_ADS_OPEN_DETAIL("Gridle_ads_open_detail"),
    MEMBERCODE_ADS_OPEN("Membercode_ads_open"),
    MEMBERCODE_ADS_OPEN_DETAIL("Membercode_ads_open_detail"),
    AD_ITEMINFO_PAGE_OPEN("Ad_iteminfo_page_open"),
    AD_ITEMINFO_PAGE_OPEN_DETAIL("Ad_iteminfo_page_open_detail"),
    AD_ITEMFLOW_PAGE_OPEN("Ad_itemflow_page_open"),
    AD_ITEMFLOW_PAGE_OPEN_DETAIL("Ad_itemflow_page_open_detail"),
    OPERATE_AD_BANNER_OPEN("operate_ad_banner_open"),
    OPERATE_AD_BANNER_DETAIL("operate_ad_banner_detail"),
    OPERATE_AD_POP_OPEN("operate_ad_pop_open"),
    OPERATE_AD_POP_DETAIL("operate_ad_pop_detail"),

    /*搭子*/
    COMMUNITY("partner_homepage"),
    COMMUNITY_TYPE("find_partner"),
    COMMUNITY_ITEM_MORE_TAGS("more_tags"),
    COMMUNITY_ITEM_CHAT("chat"),
    COMMUNITY_ITEM_HUHU("say_huhu"),
    COMMUNITY_ITEM_REPORT("partner_report_button"),
    COMMUNITY_ITEM_BLOCK("partner_block_button"),
    COMMUNITY_ITEM_UNBLOCK("partner_unblock_button"),
    COMMUNITY_ITEM_CLOSE_TOP("top_close"),
    COMMUNITY_ITEM_PRAISE("thumbsup"),

    POST_VOICE_PLAY("post_voice_play"),
    PARTNER_ITEM_HOTDISCUSSION("partner_hotdiscussion"),
    COMMUNITY_PUBLISH_BUTTON("publish_button"),
    COMMUNITY_HOT_DISCUSSION_ITEM("hotdiscussion"),
    COMMUNITY_HOT_DISCUSSION_MORE("hotdiscussion_more"),
    COMMUNITY_POST_EXPOSURE("post_exposure"),
    POST_FOLLOW_BUTTON("post_follow_button"),
    RECOMMEND_FOLLOW_BUTTON_FOLLOW("recommend_follow_button_follow"),
    RECOMMEND_FOLLOW_BUTTON_UNFOLLOW("recommend_follow_button_unfollow"),
    RECOMMEND_CARD("recommend_card"),
    COMMUNITY_POST_VOTE("zdz_vote_module"),
    COMMUNITY_POST_CONTENT_LINK("zdz_post_url"),
    COMMUNITY_POST_CONTENT_TOPIC("zdz_post_topic"),
    COMMUNITY_TAB_PAGE("community_tab"),
    PAGE_WELFARECLUB_BANNER("page_welfareClub_banner"),
    PAGE_DETAIL_BUTTOM_URL("page_detail_buttom_url"),
    COMMUNITY_POST_MOMENT("post_moment"),
    COMMUNITY_POST_MAKE_MONEY("post_make_money"),
    COMMUNITY_POST_BUTTON("post_button"),
    POST_NONE_CHAT_CHANCE_DIALOG("none_of_chat_chance"),
    POST_CERTIFICATION_EXPIRED("Certification_expired"),
    POST_CERTIFICATION_DIALOG("boot_certification_post"),
    INVITE_CERTIFICATION_DIALOG("invite_certification_dialog"),
    INVITE_CERTIFICATION_ACTION("invite_certification_action"),
    POST_IMPROVE_INFO_DIALOG("Improve_information_guidance"),
    POST_REAL_ACADEMIC("real_academic"),
    /**
     * Carries the same "Certification_expired" string as POST_CERTIFICATION_EXPIRED, so both
     * constants yield identical values and a first-match search by string returns
     * POST_CERTIFICATION_EXPIRED.
     */
    POST_AUTHENTICATION_EXPIRED("Certification_expired"),
    POST_CUSTOM_TAB_CHOOSE("posting_page_exact_match"),
    POST_SYSTEM_TAB_CHOOSE("posting_page_random_match"),
    POST_SYSTEM_TYPE_CHOICE("posting_page_emoji"),
    POST_FIND_NOW("posting_page_findnow"),
    POST_ALBUM("posting_page_album"),

    AI_POST_OPEN("ai_pose_button"),
    AI_POST_CLOSE("ai_pose_button_close"),
    AI_POST_FIND_RIGHT_NOW("find_now_ai"),
    /**
     * Short values such as "rewrite", "topic" and "vote" carry no page prefix, so the string alone
     * does not say which screen the action belongs to.
     */
    AI_POST_REGENERATE("rewrite"),
    AI_POST_MODIFY_STYLE("rewrite_anther_style"),
    POST_TOPIC_BUTTON("topic"),
    POST_TOPIC_BUTTON_AI("topic_ai"),
    POST_SAME_CAMPUS_BUTTON("samecampus"),
    CREATE_TOPIC("createtopic"),
    CREATE_VOTE("vote"),
    UPLOAD_PHOTO("upload_button"),
    GENERATE_AI_BUTTON("genetate_AI_photo_button"),
    PIC_GENERATE_BUTTON("pic_generate_button"),
    TEXT_GENERATE_BUTTON("text_generate_button"),
    SAVE_BUTTON("save_button"),
    SHARE_BUTTON("share_button"),
    SETTING_BLOCK_LIST("setting_block_list"),
    SETTING_UNBLOCK("setting_unblock"),
    PERSON_HOMEPAGE_CHAT("person_homepage_chat"),
    PERSON_HOMEPAGE_TEAMUP("person_homepage_teamup"),
    PERSON_HOMEPAGE_TEAMUP_CONFIRM("person_homepage_teamup_confirm"),
    PERSON_HOMEPAGE_TEAMUP_DELETE("person_homepage_teamup_delete"),

    SDK_OPEN_SCREEN_ADS("sdk_Open_screen_ads"),
    SDK_OPEN_SCREEN_ADS_DETAIL("open_screen_ads_detail"),
    /**
     * Reuses "Open_screen_ads_skip_button" from OPEN_SCREEN_ADS_SKIP_BUTTON, so the SDK and
     * non-SDK skip entries give the same value, unlike the open and detail entries beside it,
     * whose strings differ.
     */
    SDK_OPEN_SCREEN_ADS_SKIP_BUTTON("Open_screen_ads_skip_button"),
    MYSPACE_ADS_MANAGEMENT_OPEN("myspace_ads_management_open"),
    MYSPACE_ADS_MANAGEMENT_CLOSE("myspace_ads_management_close"),

    /*聊天*/
    MESSAGE_SEND_TEXT("sending_messsage_text"),
    MESSAGE_SEND_PIC("sending_messsage_pic"),
    MESSAGE_SEND_AUDIO("sending_messsage_audio"),
    MESSAGE_SEND_POST("sending_messsage_post"),
    CHAT_PAGE_RESEND("chat_page_send_resend"),
    MESSAGE_BUTTON("message_button"),
    CUSTOMER_SERVICE_INFO("customerservice_info"),
    CUSTOMER_SERVICE_INFO_LIST("customerservice_infolist"),
    CUSTOMER_SERVICE_INFO_MOVE("customerservice_info_move"),
    CUSTOMER_SERVICE_INFO_CLEAN("customerservice_info_clean"),
    CUSTOMER_SERVICE_PHONE("customerservice_phone"),
    SYSTEM_MESSAGE_OPEN("system_message_open"),
    CHAT_TIP_MESSAGE_TOUCH("chat_tip_message_touch"),

    /*送花*/
    PAGEDETAIL_SEND_FLOWER("pagedetail_send_flower"),
    PAGEDETAIL_RESEND_FLOWER("pagedetail_resend_flower"),
    SEND_FLOWER_CHALLENGE_LIST("send_flower_challenge_list"),

    ZDZ_CHAT_SEND_FLOWER_BUTTON("zdz_chat_send_flower_button"),

    SEND_EMOJI_BUTTON("send_emoji_button"),
    POST_EMOJI_BUTTON("post_emoji_button"),

    AUTH_AGREE_BTN("agree_auth_btn"),
    AUTH_REJECT_BTN("reject_auth_btn"),

    /*NFC*/
    NFC_PAYLOAD("nfc_payload"),

    /*AI 笔记*/
    NOTE_LIST_CARD("note_list_card"),
    NOTE_OFFICIAL_NOTE_AVATAR("note_official_note_avatar"),
    NOTE_OFFICIAL_NOTE_ENTRY("note_official_note_entry"),
    NOTE_FLOAT_RECORD_BUTTON("note_float_record_button"),
    NOTE_FINISH_RECORD_BUTTON("note_finish_record_button"),
    NOTE_DETAIL_AUDIO_PLAY("note_detail_audio_play"),
    NOTE_DETAIL_COLLECT("note_detail_collect"),
    NOTE_DETAIL_EDIT_TITLE("note_detail_edit_title"),
    NOTE_DETAIL_MORE_MENU("note_detail_more_menu"),
    NOTE_DETAIL_SHARE("note_detail_share"),

    MARKETING_BUTTON("marketing_button"),

    /*小组件*/
    //树洞"2x2"卡片
    ASSISTANT_WIDGET_2X2("widget-sds"),
    //点击-添加小组件
    ASSISTANT_WIDGET_2X2_ADD("widget-sds_add"),
    //点击-移除小组件
    ASSISTANT_WIDGET_2X2_REMOVE("widget-sds_remove"),

    //树洞"4x2"卡片
    ASSISTANT_WIDGET_4X2("widget-lds"),
    //点击-添加小组件
    ASSISTANT_WIDGET_4X2_ADD("widget-lds_add"),
    //点击-移除小组件
    ASSISTANT_WIDGET_4X2_REMOVE("widget-lds_remove"),

    //点击-算命小组件
    FORTUNE_TELLING_WIDGET("widget-suanming"),
    //点击-添加小组件
    FORTUNE_TELLING_WIDGET_ADD("widget-suanming_add"),
    //点击-移除小组件
    FORTUNE_TELLING_WIDGET_REMOVE("widget-suanming_remove"),

    //拍题答疑
    PHOTO_QA("photo_qa"),
    PHOTO_QA_RECORD("photo_qa_record"),
    //发送
    PHOTO_SOLVE_SEND("send"),

    //新人礼
    NEWMAN_GIFT("newman_gift"),

    //营销活动页面
    PAGE_MARKETING_ACTIVITIES("page_marketing_activities"),

    //集卡弹窗
    PAGE_CARDCOLLECTION_POP_UP("page_cardcollection_pop_up"),
    //弹窗出现
    CARDCOLLECTION_POP_UP_SHOW("show"),
    //检查
    CARDCOLLECTION_POP_UP_CHECK("check"),
    //翻转
    CARDCOLLECTION_POP_UP_FLIP("flip"),
    //接受
    CARDCOLLECTION_POP_UP_ACCEPT("accept"),

    //弹鹅弹窗
    PAGE_GOOSE_POP_UP("page_goose_pop_up"),
    //点击
    GOOSE_CLICK("goose"),

    //快捷方式
    PAGE_SHORTCUT("page_shortcut"),
    SHORTCUT_CLICK("shortcut_click"),

    //C端新中台：会员权益页点击
    MEMBER_BENEFIT_EC_ITEM("memberBenefit_ecItem"),
    MEMBER_BENEFIT_EXCHANGE_ITEM("memberBenefit_exchangeItem"),
    MEMBER_BENEFIT_POINT_WITHDRAW("memberBenefit_pointWithdraw"),
    MEMBER_BENEFIT_POST_TOPIC("memberBenefit_postTopic"),

    //付费会员权益页埋点
    PAID_VIP_CERTIFICATION("certification"),
    PAID_VIP_UNLOCK("unlock"),
    PAID_VIP_DAILY_COUPON("dailyCoupon"),
    PAID_VIP_CAMPUS_MALL("campusMall"),
    PAID_VIP_EXCLUSIVE_PRIVILEGE("exclusivePrivilege"),
    PAID_VIP_OTHER_BENEFITS("otherBenefits"),
    PAID_VIP_MORE_BENEFITS("moreBenefits"),
    PAID_VIP_NEW_VIP_ALERT_JUMP("newVipAlertJump"),
    PAID_VIP_NEW_VIP_ALERT_CLOSE("newVipAlertClose"),

    //订单
    ORDER_CYCLING("order_cycling"),
    ORDER_WASH_AND_CARE("order_washAndCare"),
    ORDER_STORE("order_store"),
    ORDER_PRINT("order_print"),
    ORDER_MALL("order_mall"),

    //AI 埋点
    AI_MAIN_ENTRY("ai_main_entry"),
    AI_LAYER_OVERLAY("ai_layer_overlay"),
    /**
     * This value starts with upper-case "AI_" while the other AI values start with "ai_", so a
     * case-sensitive startsWith("ai_") skips it.
     */
    AI_RECOMMENDED_QUESTIONS("AI_recommended_questions"),

    AI_FULL_SCREEN_BUTTON("ai_btn_full_screen"),
    AI_CLOSE_BUTTON("ai_btn_close"),
    AI_START_NEW_CHAT("ai_start_new_chat"),
    AI_CHAT_HISTORY("ai_chat_history"),

    AI_NOTIFICATION("ai_toast_message"),
    AI_NOTIFICATION_CLOSE("ai_btn_toast_close"),

    AI_CARD("ai_card"),
    AI_CARD_FIRST_BTN("ai_cardbtn_first"),
    AI_CARD_SECOND_BTN("ai_cardbtn_second"),

    AI_FOLLOW_UP_QUESTIONS("ai_follow_up_questions"),
    AI_CATEGORY_QUESTION_TAB("ai_recommended_questions_tab"),

    // AI bookkeeping
    AI_RECORD("ai_record"),
    AUTO_BOOKKEEPING_SWITCH("auto_bookkeeping_switch"),
    BOOKKEEPING_STATS("bookkeeping_stats"),
    BUDGET_ENTRANCE("budget_entrance"),
    MANUAL_RECORD("manual_record"),
    PHOTO_INPUT_START("photo_input_start"),
    PHOTO_INPUT_SUCCESS("photo_input_success"),
    PHOTO_RECORD("photo_record"),
    VOICE_INPUT_START("voice_input_start"),
    VOICE_INPUT_SUCCESS("voice_input_success"),
    VOICE_RECORD("voice_record"),


    /**
     * The lone semicolon closes the entry list; new constants go before it, and any property or
     * function added to the enum goes after it.
     */
    ;

}
