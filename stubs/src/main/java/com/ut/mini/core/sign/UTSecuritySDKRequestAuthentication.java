// Stand-in for the UT analytics SDK: signing through the security SDK (no uploads happen here,
// so the sign is a plain digest).
package com.ut.mini.core.sign;

import com.taobao.orange.util.MD5Util;

public class UTSecuritySDKRequestAuthentication implements IUTRequestAuthentication {
    private final String appKey;

    public UTSecuritySDKRequestAuthentication(String appKey) {
        this.appKey = appKey;
    }

    @Override
    public String getAppkey() {
        return appKey;
    }

    @Override
    public String getSign(String toBeSigned) {
        return MD5Util.md5(appKey + toBeSigned);
    }
}
