/*
 * Gives each tracked UI block a fixed string id; the member-benefits adapter and view below pass
 * MEMBER_BENEFITS.block and MEMBER_BENEFITS_MORE.block to Tracker exposure and click calls. The
 * ids are sent as written, so their mixed casing and spelling are part of the tracked value.
 */
package com.tmall.campus.ui.enum_

/**
 * @Description: 各个版块统计 block
 */
enum class BlockEnum(val block:String) {
    //首页学校选择
    SCHOOL("school"),

    //首页扫一扫
    SCAN("scan"),

    //首页品牌banner
    BRANDBANNER("brandBanner"),

    //首页banner
    BANNER("Banner"),

    //功能宫格
    GRID("grid"),

    //会员权益
    MEMBER_BENEFITS("userrights"),

    //会员权益更多
    MEMBER_BENEFITS_MORE("userrights_more"),

    //腰封广告
    WAIST("girdle"),

    //品牌专区
    STOREMODULE("storemodule"),

    //品牌专区更多
    STOREMODULE_MORE("storemodule_more"),

    //大牌会员专场
    STOREMODULE_MEMBER("storemodule_member"),

    //大牌会员专场更多
    STOREMODULE_MEMBER_MORE("storemodule_member_more"),

    //首页弹窗广告
    HOME_POPUP("Popup"),

    //首页弹窗关闭按钮
    HOME_POPUP_CLOSE("Popup_close"),

    //iteminfo_page
    ITEMINFO("iteminfo_page"),

    //itemflow_page
    ITEMFLOW("itemflow_page"),

    //membercode_page
    MEMBERCODE("membercode_page"),

    //membercode_page_alipay
    MEMEBERCODE_PAGE_ALIPAY("membercode_page_alipay"),

    //membercode_page_wechatpay
    MEMEBERCODE_PAGE_WECHAT_PAY("membercode_page_wechatpay"),

    //membercode_page_couponInstruct
    MEMEBERCODE_PAGE_COUPON_GUIDE("membercode_page_couponInstruct"),

    //redflower_page
    REDFLOWER("redflower_page"),

    //我的空间版块一
    PROFILEBLOCK1("myspaceblock1"),

    //我的空间版块二
    PROFILEBLOCK2("myspaceblock2"),

    /**
     * The four right-side profile entries share the myspaceblock_right_ prefix and differ only by
     * suffix.
     */
    PROFILEBLOCK_RIGHT_DETAIL("myspaceblock_right_detail"),

    PROFILEBLOCK_RIGHT_MORE("myspaceblock_right_more"),

    PROFILEBLOCK_RIGHT_SAVEMONEY("myspaceblock_right_savemoney"),

    PROFILEBLOCK_RIGHT_STUDENTAUDIT("myspaceblock_right_studentaudit"),

    //分享icon
    SHARE("share"),

    //分享的渠道
    SHARE_CHANNEL("share_channel")
}
