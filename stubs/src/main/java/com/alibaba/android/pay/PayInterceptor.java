// Stand-in for the Alibaba cashier SDK's pay interceptor: a hook asked before a payment starts.
package com.alibaba.android.pay;

public class PayInterceptor {
    /** Returns true to stop the payment; the plain interceptor lets every payment through. */
    public boolean intercept(PayRequest request) {
        return false;
    }
}
