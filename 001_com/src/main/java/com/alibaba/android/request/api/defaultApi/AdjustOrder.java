/*
 * Fixed name and version of the async adjust API, matching DataSetting's default.
 */
package com.alibaba.android.request.api.defaultApi;

/**
 *  用于推算组件.
 */

public class AdjustOrder {

    public static final String API_NAME = "mtop.cashierplatform.ultron.asyncCashier";

    public static final String VERSION = "1.0";

}
