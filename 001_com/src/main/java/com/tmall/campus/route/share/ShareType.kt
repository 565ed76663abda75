/*
 * Lists the share kinds, each paired with its lowercase string value.
 */
package com.tmall.campus.route.share

/**
 * 分享的类型
 */
enum class ShareType(val type:String) {
    POST("post"),
    LINK("link"),
    FLOWER("flower"),
    CARD("card"),
    AINOTE("ainote")
}
