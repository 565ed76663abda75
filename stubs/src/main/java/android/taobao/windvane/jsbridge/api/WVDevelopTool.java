// Stand-in for the WindVane SDK: the built-in developer-tool plugin; it reports the container's environment.
package android.taobao.windvane.jsbridge.api;

import android.taobao.windvane.config.GlobalConfig;
import android.taobao.windvane.jsbridge.WVApiPlugin;
import android.taobao.windvane.jsbridge.WVCallBackContext;
import android.taobao.windvane.jsbridge.WVResult;

public class WVDevelopTool extends WVApiPlugin {
    @Override
    public boolean execute(String action, String params, WVCallBackContext callback) {
        if ("getEnv".equals(action)) {
            if (callback != null) {
                WVResult r = new WVResult();
                r.addData("env", GlobalConfig.env == null ? "" : GlobalConfig.env.name());
                callback.success(r);
            }
            return true;
        }
        return false;
    }
}
