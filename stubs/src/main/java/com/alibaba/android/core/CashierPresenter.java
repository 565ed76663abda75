// Stand-in for the Alibaba cashier's page presenter. No cashier backend or pay channel is
// reachable here: build() hides the error view and hands the checkout (its order parameters) to the
// pay SDK stand-in, which answers every payment as cancelled (unpaid) through the config's callback.
package com.alibaba.android.core;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.alibaba.android.pay.PayRequest;
import com.alibaba.android.pay.PayTask;

public class CashierPresenter {
    public Activity activity;
    public CashierConfig cashierConfig;
    public RelativeLayout cashierErrorView;
    private ViewGroup topLayout;
    private ViewGroup bodyLayout;
    private ViewGroup bottomLayout;

    public CashierPresenter(Activity activity) {
        this.activity = activity;
    }

    public void setUp(CashierConfig config) {
        if (config == null) {
            throw new IllegalArgumentException("cashier config is null");
        }
        cashierConfig = config;
        config.initReqParams(activity);
    }

    public CashierConfig getCashierConfig() {
        return cashierConfig;
    }

    public void initView(ViewGroup top, ViewGroup body, ViewGroup bottom) {
        topLayout = top;
        bodyLayout = body;
        bottomLayout = bottom;
    }

    public void setCashierErrorView(RelativeLayout errorView) {
        cashierErrorView = errorView;
    }

    public void build() {
        if (cashierErrorView != null) {
            cashierErrorView.setVisibility(View.GONE);
        }
        PayRequest request = new PayRequest();
        request.succeeded = true;
        String returnUrl = cashierConfig.getReqParams().get("returnUrl");
        request.successReturnUrl = returnUrl;
        request.failReturnUrl = returnUrl;
        request.unknownReturnUrl = returnUrl;
        new PayTask().executePay(activity, request, cashierConfig.getPayCallback(), cashierConfig.getPayInterceptor());
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // no pay channel is ever started here, so no result comes back to forward
    }
}
