// Stand-in for the security guard SDK. The static store answers from the app's manifest
// meta-data (key "sg.appkey.<index>" for app keys, the key itself for extra data); extra data
// that the manifest lacks (keys that stay out of the source) comes from extra_data.properties in
// the folder that the setting security.data.dir names (default ../stubs/data/security); without
// them it answers null. Initialization records the context.
package com.taobao.wireless.security.sdk;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.Properties;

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
                String value = metaData(key);
                return value != null ? value : dataFile(key);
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

    private static String dataFile(String key) {
        File file = new File(System.getProperty("security.data.dir", "../stubs/data/security"), "extra_data.properties");
        Properties props = new Properties();
        try (InputStream in = new FileInputStream(file)) {
            props.load(new InputStreamReader(in, StandardCharsets.UTF_8));
        } catch (IOException e) {
            return null;
        }
        return props.getProperty(key);
    }
}
