// Stand-in for the WindVane SDK: a config block of the container.
package android.taobao.windvane.config;

public class WVCookieConfig extends WVConfigHandler {
    private static final WVCookieConfig INSTANCE = new WVCookieConfig();

    public static WVCookieConfig getInstance() {
        return INSTANCE;
    }
}
