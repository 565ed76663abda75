// Stand-in for the CJ ("Lingye") ad SDK: its global privacy switch, kept in memory.
package cj.mobile;

public class CJMobileAd {
    private static boolean canUseAppList = true;

    public static void isCanUseAppList(boolean can) { canUseAppList = can; }

    public static boolean canUseAppList() { return canUseAppList; }
}
