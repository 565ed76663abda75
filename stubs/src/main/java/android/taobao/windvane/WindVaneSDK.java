// Stand-in for the WindVane SDK: SDK-wide switches.
package android.taobao.windvane;

import android.taobao.windvane.config.EnvEnum;
import android.taobao.windvane.config.GlobalConfig;

public class WindVaneSDK {
    public static void setEnvMode(EnvEnum env) {
        GlobalConfig.env = env;
    }
}
