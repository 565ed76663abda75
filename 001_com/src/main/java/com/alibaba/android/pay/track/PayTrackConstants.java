/*
 * Constant page name, event id and five payment stage labels for payment tracking.
 */
package com.alibaba.android.pay.track;

public class PayTrackConstants {

    //支付的页面
    public static final String PAYMENT_PAGE = "cp_rear_cashier";
    //支付的事件
    public static final int PAYMENT_EVENT_ID = 2101;

    //支付开始
    public static final String PAYMENT_START = "payment_start";
    //支付成功
    public static final String PAYMENT_SUCCESS = "payment_success";
    //支付失败
    public static final String PAYMENT_FAILURE = "payment_failure";
    //支付取消
    public static final String PAYMENT_CANCEL = "payment_cancel";
    //支付未知
    public static final String PAYMENT_UNKNOWN = "payment_unknown";
}
