// Stand-in for the mtop SDK's web-container bridge: registers the plugin
// through which pages call the gateway ("MtopWVPlugin.send").
package com.taobao.mtop;

import android.taobao.windvane.jsbridge.WVPluginManager;

public class MtopWVPluginRegister {
    public static final String PLUGIN_NAME = "MtopWVPlugin";

    public static void register() {
        WVPluginManager.registerPlugin(PLUGIN_NAME, MtopWVPlugin.class);
    }
}
