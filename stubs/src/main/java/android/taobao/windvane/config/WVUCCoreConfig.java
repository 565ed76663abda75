// Stand-in for the WindVane SDK: a config block of the container.
package android.taobao.windvane.config;

public class WVUCCoreConfig extends WVConfigHandler {
    private static final WVUCCoreConfig INSTANCE = new WVUCCoreConfig();

    public static WVUCCoreConfig getInstance() {
        return INSTANCE;
    }
}
