// Stand-in for the UC web engine (U4 core): names of global engine settings.
package com.uc.webview.export.extension;

public class SettingKeys {
    public static final String SdkUseUCPlayer = "sdk_use_uc_player";
}
