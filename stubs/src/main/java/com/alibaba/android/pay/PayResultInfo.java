// Stand-in for the Alibaba cashier SDK's pay result: status code, text and the request it answers.
package com.alibaba.android.pay;

public class PayResultInfo {
    public String resultStatus;
    public String resultString;
    public String tipInfo;
    public String originalResult;
    public PayRequest payRequest;

    public PayResultInfo(String resultStatus, String resultString, PayRequest payRequest) {
        this(resultStatus, resultString, null, payRequest);
    }

    public PayResultInfo(String resultStatus, String resultString, String originalResult, PayRequest payRequest) {
        this.resultStatus = resultStatus;
        this.resultString = resultString;
        this.tipInfo = resultString;
        this.originalResult = originalResult;
        this.payRequest = payRequest;
    }
}
