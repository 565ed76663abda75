// Stand-in for the WindVane SDK: a config block of the container.
package android.taobao.windvane.config;

public class WVURLConfig extends WVConfigHandler {
    private static final WVURLConfig INSTANCE = new WVURLConfig();

    public static WVURLConfig getInstance() {
        return INSTANCE;
    }
}
