/*
 * Module-internal enum that maps each ad slot to a fixed programNode string. The strings mix
 * camelCase and snake_case spellings, so they must be matched exactly as written.
 */
package com.tmall.campus.ad.enums

internal enum class AdUbixConfigNode(val programNode: String) {
    POP("pop"),
    HOTSPLASH("hotSplash"),
    TAKU_POP("takuPop"),
    TAKU_HOTSPLASH("takuHotSplash"),
    INDEX_GIRDLE("index_girdle"),
    INDEX_ITEM("index_item"),
    PAY_SUCCESS_PAGE("pay_success_page"),
    MINEBANNER("mineBanner"),
    MINEINSERT("mineInsert"),
    MEMBER("member"),
    HOMEINSERT("homeInsert"),
    SCANBANNER("scanBanner")
}
