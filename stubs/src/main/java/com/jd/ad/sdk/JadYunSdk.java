// Stand-in for the JD (Jingmei) ad SDK: init (no network; an empty app id fails).
package com.jd.ad.sdk;

import android.content.Context;

public class JadYunSdk {
    private static String appId;

    public static void init(Context context, String id) {
        if (id == null || id.isEmpty()) throw new IllegalArgumentException("empty app id");
        appId = id;
    }

    public static String getAppId() { return appId; }

    public static String getSDKVersion() { return "placeholder"; }
}
