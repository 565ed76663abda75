// Stand-in for the login SDK (login4android): a plain sign-in service. Signing in signs in the
// account named by the system property "login.account" (default "student"); the session lives in
// SharedPreferences and every change is told through LoginAction broadcasts.
package com.taobao.login4android;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.ali.user.mobile.common.api.AliUserLogin;
import com.ali.user.mobile.login.ui.UserLoginActivity;
import com.taobao.login4android.broadcast.LoginAction;
import com.taobao.login4android.broadcast.LoginBroadcastHelper;
import com.taobao.login4android.constants.LoginEnvType;
import com.taobao.login4android.login.DefaultTaobaoAppProvider;
import com.taobao.login4android.session.SessionManager;

import java.util.UUID;

public class Login {

    public static final String ACTION_SDK_INITED = "com.ali.user.sdk.biz.inited.action";
    public static final String LOGIN_TYPE_AUTO = "autoLogin";

    private static volatile Context sContext;
    private static volatile DefaultTaobaoAppProvider sProvider;
    private static volatile LoginEnvType sEnvType = LoginEnvType.ONLINE;

    public static void init(Context context, String ttid, String version, LoginEnvType envType,
                            DefaultTaobaoAppProvider provider) {
        sContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        sProvider = provider;
        sEnvType = envType;
        LocalBroadcastManager.getInstance(sContext).sendBroadcast(new Intent(ACTION_SDK_INITED));
        if (provider != null && provider.isInitWithAutoLogin() && checkSessionValid()) {
            notifyAction(LoginAction.NOTIFY_LOGIN_SUCCESS, LOGIN_TYPE_AUTO);
        }
    }

    public static Context getContext() {
        return sContext;
    }

    public static DefaultTaobaoAppProvider getAppProvider() {
        return sProvider;
    }

    /** The account this stand-in signs in: system property login.account. */
    public static String getLoginAccount() {
        return System.getProperty("login.account", "student");
    }

    private static SessionManager session() {
        return sContext == null ? null : SessionManager.getInstance(sContext);
    }

    public static boolean checkSessionValid() {
        SessionManager s = session();
        return s != null && s.checkSessionValid();
    }

    public static String getUserId() {
        SessionManager s = session();
        return s == null ? null : s.getUserId();
    }

    public static String getNick() {
        SessionManager s = session();
        return s == null ? null : s.getNick();
    }

    public static String getSid() {
        SessionManager s = session();
        return s == null ? null : s.getSid();
    }

    public static String getLoginPhone() {
        SessionManager s = session();
        String phone = s == null ? null : s.getLoginPhone();
        return phone == null ? "" : phone;
    }

    public static void login(boolean showUI) {
        login(showUI, null);
    }

    /**
     * With a valid session the success action is sent again. Otherwise, with showUI the login
     * screen is opened; without it (auto login) there is nothing to restore and nothing is sent.
     */
    public static void login(boolean showUI, Bundle bundle) {
        if (sContext == null) return;
        if (checkSessionValid()) {
            notifyAction(LoginAction.NOTIFY_LOGIN_SUCCESS, showUI ? null : LOGIN_TYPE_AUTO);
            return;
        }
        if (!showUI) return;
        Class<?> activityClass = AliUserLogin.getLoginAppreanceExtions() != null
                && AliUserLogin.getLoginAppreanceExtions().getUserLoginActivity() != null
                ? AliUserLogin.getLoginAppreanceExtions().getUserLoginActivity()
                : UserLoginActivity.class;
        Intent intent = new Intent(sContext, activityClass);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        if (bundle != null) intent.putExtras(bundle);
        sContext.startActivity(intent);
    }

    /** Signs in the configured account and tells everyone; used by the login screens. */
    public static void signIn(String loginPhone) {
        if (sContext == null) return;
        String account = getLoginAccount();
        SessionManager.getInstance(sContext).createSession(account, account,
                UUID.randomUUID().toString(), loginPhone == null ? "" : loginPhone);
        notifyAction(LoginAction.NOTIFY_LOGIN_SUCCESS, null);
    }

    /** The user left the login screen without signing in. */
    public static void cancel() {
        notifyAction(LoginAction.NOTIFY_LOGIN_CANCEL, null);
    }

    public static void logout() {
        logout(null);
    }

    public static void logout(Context context) {
        SessionManager s = session();
        if (s == null) return;
        s.clearSessionInfo();
        notifyAction(LoginAction.NOTIFY_LOGOUT, null);
    }

    /** QR login links carry the "qrlogin" marker in their host or path. */
    public static boolean isQRLoginUrl(String url) {
        if (TextUtils.isEmpty(url)) return false;
        try {
            Uri uri = Uri.parse(url);
            String host = uri.getHost() == null ? "" : uri.getHost();
            String path = uri.getPath() == null ? "" : uri.getPath();
            return (host + path).toLowerCase().contains("qrlogin");
        } catch (Exception e) {
            return false;
        }
    }

    /** Confirms a QR login for the signed-in account; without a session the login screen opens. */
    public static void qrLogin(Context context, String url) {
        if (!checkSessionValid()) {
            login(true);
        }
    }

    /** Scenes of the account pages; "h5CancelSiteAccount" cancels the account and answers at once. */
    public static void navByScene(Context context, String scene) {
        if ("h5CancelSiteAccount".equals(scene) && checkSessionValid()) {
            notifyAction(LoginAction.NOTIFY_H5_CANCEL_SITE_ACCOUNT_SUCCESS, null);
        }
    }

    public static LoginEnvType getEnvType() {
        return sEnvType;
    }

    private static void notifyAction(final LoginAction action, final String loginType) {
        final Context context = sContext;
        if (context == null) return;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                LoginBroadcastHelper.sendLoginBroadcast(context, action, loginType);
            }
        });
    }
}
