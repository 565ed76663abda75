/*
 * Fixed name and version of the render API, matching DataSetting's default.
 */
package com.alibaba.android.request.api.defaultApi;

/**
 * 构建订单.
 */

public class BuildOrder {

    public static final String API_NAME = "mtop.cashierplatform.ultron.postCashierConsult";

    public static final String VERSION = "1.0";
}
