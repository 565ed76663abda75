/*
 * Maps a string code to one of three auth behaviours; getType scans every constant and returns
 * null for any unknown or null code.
 */
package com.qualator.open.lib.model.export;

public enum WDAuthType {

    // 停留在当前APP上，重载
    NATIVE_RELOAD("1"),

    // H5跳转
    H5_HREF("2"),

    // 当前APP执行自定Native行为
    NATIVE_RECEIVER_H5("3");

    WDAuthType(String authType) {
        this.authType = authType;
    }

    public static WDAuthType getType(String authType) {
        for(WDAuthType type : WDAuthType.values()) {
            if(type.authType.equals(authType)) {
                return type;
            }
        }
        return null;
    }

    public final String authType;

}
