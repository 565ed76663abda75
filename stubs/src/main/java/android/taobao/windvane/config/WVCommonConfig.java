// Stand-in for the WindVane SDK: the common config block of the container.
package android.taobao.windvane.config;

public class WVCommonConfig extends WVConfigHandler {
    public static class CommonConfigData {
        public boolean useUCPlayer;
    }

    public static final CommonConfigData commonConfig = new CommonConfigData();
    private static final WVCommonConfig INSTANCE = new WVCommonConfig();

    public static WVCommonConfig getInstance() {
        return INSTANCE;
    }
}
