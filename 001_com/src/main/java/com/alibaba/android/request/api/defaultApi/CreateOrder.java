/*
 * Fixed name and version of the submit API, matching DataSetting's default.
 */
package com.alibaba.android.request.api.defaultApi;

public class CreateOrder {

    public static final String API_NAME = "mtop.cashierplatform.ultron.submitPay";

    public static final String VERSION = "1.0";

}
