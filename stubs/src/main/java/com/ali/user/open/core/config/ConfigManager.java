// Stand-in for the account binding SDK (ali.user.open / UCC): settings.
package com.ali.user.open.core.config;

public class ConfigManager {
    private static final ConfigManager INSTANCE = new ConfigManager();
    private static int appKeyIndex;
    private static int debugAppKeyIndex;
    private boolean registerSidToMtopDefault = true;

    public static ConfigManager getInstance() { return INSTANCE; }

    public static void setAppKeyIndex(int index, int debugIndex) {
        appKeyIndex = index;
        debugAppKeyIndex = debugIndex;
    }

    public void setRegisterSidToMtopDefault(boolean register) { registerSidToMtopDefault = register; }

    public boolean isRegisterSidToMtopDefault() { return registerSidToMtopDefault; }
}
