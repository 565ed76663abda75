// Stand-in for the UT analytics SDK: the entry point holding the default tracker.
package com.ut.mini;

import android.app.Application;

public class UTAnalytics {
    private static final UTAnalytics INSTANCE = new UTAnalytics();
    private final UTTracker defaultTracker = new UTTracker();
    private volatile Application application;
    private volatile IUTApplication utApplication;
    private volatile String userNick;
    private volatile String userId;

    public static UTAnalytics getInstance() {
        return INSTANCE;
    }

    public void setAppApplicationInstance(Application application, IUTApplication utApplication) {
        this.application = application;
        this.utApplication = utApplication;
    }

    public UTTracker getDefaultTracker() {
        return defaultTracker;
    }

    public void updateUserAccount(String nick, String userId, String openId) {
        this.userNick = nick;
        this.userId = userId;
    }

    public String getUserNick() {
        return userNick;
    }
}
