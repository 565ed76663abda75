// Stand-in for the account binding SDK (ali.user.open / UCC): binding the signed-in account to a site account.
// Binding asks the app's data provider for the user token and binds when one comes back; the
// bound sites are kept in SharedPreferences.
package com.ali.user.open.ucc;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;

import com.ali.user.open.core.callback.MemberCallback;
import com.taobao.login4android.Login;

import java.util.HashMap;
import java.util.Map;

public class UccService {
    private volatile UccDataProvider dataProvider;

    public void setUccDataProvider(UccDataProvider provider) { dataProvider = provider; }

    private SharedPreferences prefs(Context context) {
        return context.getApplicationContext().getSharedPreferences("ucc_bind", Context.MODE_PRIVATE);
    }

    public boolean isBound(Context context, String site) {
        return prefs(context).getBoolean(site + ":" + Login.getUserId(), false);
    }

    public void bind(final Activity activity, final String site, final UccCallback callback) {
        if (!Login.checkSessionValid()) {
            post(() -> callback.onFail(site, 10003, "not login"));
            return;
        }
        UccDataProvider provider = dataProvider;
        if (provider == null) {
            post(() -> callback.onFail(site, 10002, "no data provider"));
            return;
        }
        provider.getUserToken(site, new MemberCallback<String>() {
            @Override
            public void onSuccess(String token) {
                prefs(activity).edit().putBoolean(site + ":" + Login.getUserId(), true).apply();
                Map<Object, Object> data = new HashMap<>();
                data.put("site", site);
                post(() -> callback.onSuccess(site, data));
            }

            @Override
            public void onFailure(int code, String message) {
                post(() -> callback.onFail(site, code, message));
            }
        });
    }

    /** Trust login succeeds for a site the signed-in account is bound to. */
    public void trustLogin(Activity activity, String site, UccCallback callback) {
        if (Login.checkSessionValid() && isBound(activity, site)) {
            post(() -> callback.onSuccess(site, new HashMap<>()));
        } else {
            bind(activity, site, callback);
        }
    }

    public void logout(Context context, String site) {
        prefs(context).edit().remove(site + ":" + Login.getUserId()).apply();
    }

    private static void post(Runnable r) {
        new Handler(Looper.getMainLooper()).post(r);
    }
}
