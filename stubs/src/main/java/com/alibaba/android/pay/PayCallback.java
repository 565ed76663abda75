// Stand-in for the Alibaba cashier SDK's pay callback: the outcomes a payment reports.
package com.alibaba.android.pay;

public interface PayCallback {
    void onPaySuccess(String url, PayResultInfo info);

    void onPayFailure(String url, PayResultInfo info);

    void onPayAbort(String url, PayResultInfo info);

    void onRedirect(String url, PayResultInfo info);
}
