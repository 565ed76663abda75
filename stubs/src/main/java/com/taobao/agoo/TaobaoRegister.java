// Stand-in for the maker's Agoo push SDK. Registering gives the device a token (made once and
// kept in SharedPreferences); aliases, clicks and dismissals are recorded locally, since no push
// server is reachable here.
package com.taobao.agoo;

import android.content.Context;
import android.content.SharedPreferences;

import com.taobao.accs.AccsException;

import java.util.Collections;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Holds the registration state in static fields and one private preferences file. The token and
 * alias survive a restart, while clicked and dismissed message ids live only in this process.
 * register and the alias calls run their callback at once on the calling thread, with no server
 * round trip.
 */
public class TaobaoRegister {
    private static volatile int env;
    private static volatile String configTag = "default";
    private static volatile String msgReceiveService;
    private static final List<String> CLICKED = new CopyOnWriteArrayList<>();
    private static final List<String> DISMISSED = new CopyOnWriteArrayList<>();

    private static SharedPreferences prefs(Context context) {
        return context.getApplicationContext().getSharedPreferences("agoo_register", Context.MODE_PRIVATE);
    }

    public static void setEnv(Context context, int environment) {
        env = environment;
    }

    public static void setAccsConfigTag(Context context, String tag) {
        configTag = tag;
    }

    public static void setAgooMsgReceiveService(String serviceClassName) {
        msgReceiveService = serviceClassName;
    }

    public static String getAgooMsgReceiveService() {
        return msgReceiveService;
    }

    public static void register(Context context, String tag, String appKey, String appSecret, String ttid,
                                IRegister callback) throws AccsException {
        if (context == null) {
            throw new AccsException("context is null");
        }
        if (appKey == null || appKey.isEmpty()) {
            if (callback != null) {
                callback.onFailure("-1", "appKey is empty");
            }
            return;
        }
        SharedPreferences p = prefs(context);
        String token = p.getString("device_token", null);
        if (token == null) {
            token = UUID.randomUUID().toString().replace("-", "");
            p.edit().putString("device_token", token).apply();
        }
        if (callback != null) {
            callback.onSuccess(token);
        }
    }

    public static void setAlias(Context context, String alias, ICallback callback) {
        if (alias == null || alias.isEmpty()) {
            if (callback != null) {
                callback.onFailure("-1", "alias is empty");
            }
            return;
        }
        prefs(context).edit().putString("alias", alias).apply();
        if (callback != null) {
            callback.onSuccess();
        }
    }

    public static void removeAlias(Context context, ICallback callback) {
        prefs(context).edit().remove("alias").apply();
        if (callback != null) {
            callback.onSuccess();
        }
    }

    public static String getAlias(Context context) {
        return prefs(context).getString("alias", null);
    }

    public static void clickMessage(Context context, String messageId, String extData) {
        if (messageId != null) {
            CLICKED.add(messageId);
        }
    }

    public static void dismissMessage(Context context, String messageId, String extData) {
        if (messageId != null) {
            DISMISSED.add(messageId);
        }
    }

    public static List<String> clickedMessages() {
        return Collections.unmodifiableList(CLICKED);
    }
}
