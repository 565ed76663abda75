/*
 * Each `type` equals its constant name, so valueOf on a `type` string returns the matching
 * constant.
 */
package com.tmall.campus.ui.enums

enum class FlowerBizType(val type: String) {
    //聊天送花
    DZ_CHAT("DZ_CHAT"),

    //树洞送花
    DZ_POST("DZ_POST"),

    //评论送花
    DZ_COMMENT("DZ_COMMENT")
}
