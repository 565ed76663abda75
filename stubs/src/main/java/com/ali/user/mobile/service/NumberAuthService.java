// Stand-in for the account login SDK (ali.user): carrier number authentication. No SIM carrier answers here, so no number is ever prefetched.
package com.ali.user.mobile.service;

public class NumberAuthService {
    private volatile String maskPhone;

    public void preFecth() {
        maskPhone = null;
    }

    public String getMaskPhone() {
        return maskPhone;
    }
}
