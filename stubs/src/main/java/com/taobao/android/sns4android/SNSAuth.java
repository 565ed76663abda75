// Stand-in for the social sign-in SDK (sns4android): signing in through a platform account
// signs in the account of the sign-in stand-in (system property login.account).
package com.taobao.android.sns4android;

import android.app.Activity;

import com.taobao.login4android.Login;

import java.util.EnumSet;
import java.util.Set;

public class SNSAuth {
    private static final Set<SNSPlatform> INITED = EnumSet.noneOf(SNSPlatform.class);

    public static synchronized void init(SNSPlatform platform, String appKey, String appSecret, String redirectUrl) {
        INITED.add(platform);
    }

    public static void signIn(SNSPlatform platform, Activity activity) {
        Login.signIn(null);
    }
}
