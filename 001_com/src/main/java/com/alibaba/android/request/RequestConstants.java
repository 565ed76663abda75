/*
 * Shared constants: name and version pairs for the astore cashier endpoints, plus plain string
 * keys.
 */
package com.alibaba.android.request;

public class RequestConstants {

    /**
     * These astore names differ from the ultron names that DataSetting registers by default, so
     * using them selects a different endpoint.
     */
    public static final String API_NAME_ASYNC = "mtop.cashierplatform.astore.asyncCashier";
    public static final String API_VERSION_ASYNC = "1.0";

    public static final String API_NAME_RENDER = "mtop.cashierplatform.astore.postCashierConsult";
    public static final String API_VERSION_RENDER = "1.0";

    public static final String API_NAME_SUBMIT = "mtop.cashierplatform.astore.submitPay";
    public static final String API_VERSION_SUBMIT = "1.0";

    /**
     * The constants from here down are string keys rather than API names.
     */
    public static final String PAY_ENTRANCE = "payEntrance";

    public static final String REDIRECT_URL = "returnUrl";

    public static final String DEVICE_EXT_PARAMS = "deviceExtParams";

    public static final String COUNTRY_CODE = "countryCode";

    public static final String TERM_NOS = "termNos";

    public static final String CHECKOUT_ORDER_NOS = "checkoutOrderNos";

}
