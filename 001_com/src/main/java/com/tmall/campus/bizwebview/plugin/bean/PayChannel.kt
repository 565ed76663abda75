package com.tmall.campus.bizwebview.plugin.bean

/**
 * 支付渠道
 */
enum class PayChannel {
    // 银联
    UNIONPAY,

    // 支付宝
    ALIPAY,

    // 微信
    WECHAT,

    // 淘宝
    TAOBAO
}
