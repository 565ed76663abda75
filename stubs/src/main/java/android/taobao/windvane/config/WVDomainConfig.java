// Stand-in for the WindVane SDK: a config block of the container.
package android.taobao.windvane.config;

public class WVDomainConfig extends WVConfigHandler {
    private static final WVDomainConfig INSTANCE = new WVDomainConfig();

    public static WVDomainConfig getInstance() {
        return INSTANCE;
    }
}
