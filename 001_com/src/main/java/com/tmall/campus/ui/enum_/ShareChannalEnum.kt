/*
 * Pairs each share channel with a numeric code from 1 to 5 and a Chinese display label.
 */
package com.tmall.campus.ui.enum_

/**
 * Name：ShareChannalEnum
 * Desc：分享 渠道类型

 */
enum class ShareChannalEnum(val code: Int, val channal:String) {

    WECHAT(code = 1, channal = "微信"),

    QQ(code = 2, channal = "QQ"),

    LINKCOPY(code = 3, channal = "复制链接"),

    SYSTEM(code = 4, channal = "系统分享"),

    WEIBO(code = 5, channal = "微博")
}
