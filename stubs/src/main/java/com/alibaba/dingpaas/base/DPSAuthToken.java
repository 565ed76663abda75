// Stand-in for the IM (DingPaaS AIM) SDK: the sign-in token pair.
package com.alibaba.dingpaas.base;

public class DPSAuthToken implements java.io.Serializable {
    public String accessToken;
    public String refreshToken;

    public DPSAuthToken(String accessToken, String refreshToken) {
        this.accessToken = accessToken;
        this.refreshToken = refreshToken;
    }
}
