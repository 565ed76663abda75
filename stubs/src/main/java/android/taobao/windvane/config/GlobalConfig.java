// Stand-in for the WindVane SDK: global settings of the container.
package android.taobao.windvane.config;

import android.app.Application;

public class GlobalConfig {
    public static EnvEnum env = EnvEnum.ONLINE;
    public static Application context;
    public static String zType;
    private static final GlobalConfig INSTANCE = new GlobalConfig();
    private WVAppParams params;

    public static GlobalConfig getInstance() {
        return INSTANCE;
    }

    public boolean initParams(WVAppParams params) {
        if (params == null) {
            return false;
        }
        this.params = params;
        return true;
    }

    public WVAppParams getParams() {
        return params;
    }

    public String getAppKey() {
        return params == null ? null : params.appKey;
    }
}
