// Stand-in for the WindVane SDK: the container's remote config loading; here configs keep their local values.
package android.taobao.windvane.extra.config;

import android.content.Context;

public class TBConfigManager {
    private static final TBConfigManager INSTANCE = new TBConfigManager();
    private Context context;
    private boolean configured;

    public static TBConfigManager getInstance() {
        return INSTANCE;
    }

    public void initEarly(Context context) {
        this.context = context == null ? null : context.getApplicationContext();
    }

    public void initConfig() {
        configured = true;
    }

    public boolean isConfigured() {
        return configured;
    }
}
