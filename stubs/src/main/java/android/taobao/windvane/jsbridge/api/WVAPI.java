// Stand-in for the WindVane SDK: registers the container's built-in plugins.
package android.taobao.windvane.jsbridge.api;

import android.taobao.windvane.jsbridge.WVPluginManager;

public class WVAPI {
    public static void setup() {
        WVPluginManager.registerPlugin("WVCamera", WVCamera.class);
        WVPluginManager.registerPlugin("WVDevelopTool", WVDevelopTool.class);
    }
}
