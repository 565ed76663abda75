// Stand-in for the UC engine's native-library settings (WindVane side): where the UC player comes from.
package com.taobao.uc;

public class UCSoSettings {
    private static final UCSoSettings INSTANCE = new UCSoSettings();
    private String ucPlayerUrl;

    public static UCSoSettings getInstance() {
        return INSTANCE;
    }

    public UCSoSettings setUCPlayerUrl(String url) {
        ucPlayerUrl = url;
        return this;
    }

    public String getUCPlayerUrl() {
        return ucPlayerUrl;
    }
}
