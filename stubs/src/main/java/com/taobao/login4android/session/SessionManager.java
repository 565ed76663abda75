// Stand-in for the login SDK (login4android): the signed-in session, kept in SharedPreferences.
package com.taobao.login4android.session;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

public class SessionManager {

    private static final String PREFS = "login4android_session";
    private static volatile SessionManager instance;

    private final SharedPreferences prefs;

    private SessionManager(Context context) {
        prefs = context.getApplicationContext().getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    public static SessionManager getInstance(Context context) {
        if (instance == null) {
            synchronized (SessionManager.class) {
                if (instance == null) {
                    instance = new SessionManager(context);
                }
            }
        }
        return instance;
    }

    public boolean checkSessionValid() {
        return !TextUtils.isEmpty(getUserId()) && !TextUtils.isEmpty(getSid());
    }

    public String getUserId() { return prefs.getString("userId", null); }

    public String getNick() { return prefs.getString("nick", null); }

    public String getSid() { return prefs.getString("sid", null); }

    public String getLoginPhone() { return prefs.getString("loginPhone", null); }

    public void createSession(String userId, String nick, String sid, String loginPhone) {
        prefs.edit().putString("userId", userId).putString("nick", nick).putString("sid", sid)
                .putString("loginPhone", loginPhone).apply();
    }

    public void clearSessionInfo() {
        prefs.edit().clear().apply();
    }
}
