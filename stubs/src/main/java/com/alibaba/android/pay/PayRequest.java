// Stand-in for the Alibaba cashier SDK's pay request: the "result" object of the cashier submit
// response, filled by JSON mapping (field names as the response carries them).
package com.alibaba.android.pay;

public class PayRequest {
    public boolean succeeded;
    public String errorCode;
    public String errorMessage;
    public String nextAction;
    public String actionParams;
    public String successReturnUrl;
    public String failReturnUrl;
    public String unknownReturnUrl;
    public String userTrackParams;
    public boolean callCUPPay;

    public boolean isSucceeded() { return succeeded; }
    public String getErrorCode() { return errorCode; }
    public String getErrorMessage() { return errorMessage; }
    public String getNextAction() { return nextAction; }
    public String getActionParams() { return actionParams; }
    public String getSuccessReturnUrl() { return successReturnUrl; }
    public String getFailReturnUrl() { return failReturnUrl; }
    public String getUnknownReturnUrl() { return unknownReturnUrl; }
    public String getUserTrackParams() { return userTrackParams; }
    public boolean isCallCUPPay() { return callCUPPay; }
}
