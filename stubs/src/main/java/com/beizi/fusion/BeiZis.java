// Stand-in for the Beizi ad SDK: init with the app's privacy controller (no network; an empty app id fails).
package com.beizi.fusion;

import android.content.Context;

public class BeiZis {
    private static String appId;
    private static BeiZiCustomController controller;
    private static boolean personalized = true;

    public static void init(Context context, String id, BeiZiCustomController c) {
        init(context, id, c, null, null);
    }

    public static void init(Context context, String id, BeiZiCustomController c, String customData, String oaid) {
        if (id == null || id.isEmpty()) throw new IllegalArgumentException("empty app id");
        appId = id;
        controller = c;
    }

    public static void setSupportPersonalized(boolean on) { personalized = on; }

    public static boolean isInited() { return appId != null; }

    public static BeiZiCustomController getCustomController() { return controller; }

    public static String getSdkVersion() { return "placeholder"; }
}
