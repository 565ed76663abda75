// Stand-in for the security guard SDK. The static store answers from the app's manifest
// meta-data (key "sg.appkey.<index>" for app keys, the key itself for extra data); without
// them it answers null. Initialization records the context.
package com.taobao.wireless.security.sdk;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;

import com.taobao.wireless.security.sdk.staticdatastore.IStaticDataStoreComponent;

public class SecurityGuardManager {
    private static volatile Context appContext;
    private static volatile SecurityGuardManager instance;

    public interface Initializer {
        int initialize(Context context);
    }

    private static final Initializer INITIALIZER = context -> {
        appContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        return 0;
    };

    public static Initializer getInitializer() {
        return INITIALIZER;
    }

    public static SecurityGuardManager getInstance(Context context) {
        if (appContext == null && context != null) {
            INITIALIZER.initialize(context);
        }
        if (instance == null) {
            synchronized (SecurityGuardManager.class) {
                if (instance == null) {
                    instance = new SecurityGuardManager();
                }
            }
        }
        return instance;
    }

    public IStaticDataStoreComponent getStaticDataStoreComp() {
        return new IStaticDataStoreComponent() {
            @Override
            public String getAppKeyByIndex(int index) {
                return metaData("sg.appkey." + index);
            }

            @Override
            public String getExtraData(String key) {
                return metaData(key);
            }
        };
    }

    private static String metaData(String key) {
        Context context = appContext;
        if (context == null) {
            return null;
        }
        try {
            ApplicationInfo info = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            Bundle meta = info.metaData;
            Object value = meta == null ? null : meta.get(key);
            return value == null ? null : value.toString();
        } catch (Exception e) {
            return null;
        }
    }
}
