// Stand-in for the Taku (TopOn) mediation SDK: why a splash went away (1 = countdown ended, 2 = skipped, 99 = show failed).
package com.anythink.splashad.api;

public class ATSplashAdExtraInfo {
    public static final int DISMISS_TYPE_TIMEOVER = 1;
    public static final int DISMISS_TYPE_SKIP = 2;
    public static final int DISMISS_TYPE_SHOWFAILED = 99;

    private final int dismissType;

    public ATSplashAdExtraInfo(int dismissType) {
        this.dismissType = dismissType;
    }

    public int getDismissType() {
        return dismissType;
    }

    @Override
    public String toString() {
        return "ATSplashAdExtraInfo{dismissType=" + dismissType + "}";
    }
}
