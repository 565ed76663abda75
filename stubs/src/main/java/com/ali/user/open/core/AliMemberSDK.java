// Stand-in for the account binding SDK (ali.user.open / UCC): init and service look-up.
package com.ali.user.open.core;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.ali.user.open.core.callback.InitResultCallback;
import com.ali.user.open.core.config.Environment;
import com.ali.user.open.oauth.OauthService;
import com.ali.user.open.ucc.UccService;

import java.util.concurrent.ConcurrentHashMap;

/**
 * init ignores context and site and posts onSuccess; the real SDK's init sets up the SDK and can
 * fail.
 */
public class AliMemberSDK {
    private static volatile Environment environment = Environment.ONLINE;
    private static final ConcurrentHashMap<Class<?>, Object> SERVICES = new ConcurrentHashMap<>();

    static {
        SERVICES.put(UccService.class, new UccService());
        SERVICES.put(OauthService.class, new OauthService());
    }

    public static void setEnvironment(Environment env) { environment = env; }

    public static Environment getEnvironment() { return environment; }

    public static void init(Context context, String site, final InitResultCallback callback) {
        if (callback != null) new Handler(Looper.getMainLooper()).post(callback::onSuccess);
    }

    @SuppressWarnings("unchecked")
    public static <T> T getService(Class<T> clazz) {
        return (T) SERVICES.get(clazz);
    }
}
