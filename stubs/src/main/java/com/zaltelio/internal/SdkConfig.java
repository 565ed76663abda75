// Stand-in for the UBiX ("UMN") ad SDK: the privacy switches the app hands to every network (all off here) and a custom OAID.
package com.zaltelio.internal;

public class SdkConfig {
    public static String customOaid = "";
    public static boolean canUsePhoneState;
    public static boolean canUseOaid;
    public static boolean canUseLocation;
    public static boolean canUseWifiState;
    public static boolean canUseAppList;
    public static boolean supportPersonalized;
}
