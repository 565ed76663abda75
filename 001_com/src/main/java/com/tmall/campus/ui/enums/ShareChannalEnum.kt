/*
 * Share targets, each pairing a numeric code (1 to 8, in declaration order) with a Chinese display
 * label.
 */
package com.tmall.campus.ui.enums

enum class ShareChannalEnum(
    val code: Int,
    val channal: String
) {
    //微信
    WECHAT(1, "微信"),
    //QQ
    QQ(2, "QQ"),
    //复制链接
    LINKCOPY(3, "复制链接"),
    //系统分享
    SYSTEM(4, "系统分享"),
    //微博分享
    WEIBO(5, "微博"),
    // 二维码
    QRCODE(6, "二维码"),
    EXPORT_IMAGE(7, "导出长图"),
    SHARE_COMMUNITY(8, "分享到社区");
}
