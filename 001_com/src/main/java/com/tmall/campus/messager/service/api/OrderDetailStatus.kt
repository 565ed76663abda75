/*
 * Maps order status codes to their Chinese display labels.
 */
package com.tmall.campus.messager.service.api

enum class OrderDetailStatus(val msg: String) {
    INIT("初始化"),
    TO_PAY("待支付"),
    REFUNDING("退款中"),
    PRICE_CHANGE("改价"),
    REFUNDED("退款成功"),
    APPEAL("申诉中"),
    CLOSED("已关闭"),
    WAIT_FULFIL("等待启动"),
    FAIL_AND_RETRYABLE("失败可重试"),
    FULFILLING("运行中"),
    SUCCEED("已完成"),
    FULFIL_FAIL("订单异常"),
    FAULT("有故障"),
    PRESETING("预约中"),
    EXPIRED("已过期");

    companion object {
        /**
         * Looks up by exact, case-sensitive constant name; null, empty or unknown codes give an
         * empty string, so "PAID" returns "".
         */
        fun getMsg(orderDetailStatus: String?): String {
            try {
                // Null becomes empty text, which matches no constant and so lands in the catch
                // below.
                return OrderDetailStatus.valueOf(orderDetailStatus ?: "").msg
            } catch (e: IllegalArgumentException) {
                return ""
            }
        }
    }
}
