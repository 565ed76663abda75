// Stand-in for the WindVane SDK: the container's own performance monitor; no reports leave here.
package android.taobao.windvane.monitor;

public class WVMonitor {
    private static volatile boolean inited;

    public static void init() {
        inited = true;
    }

    public static boolean isInited() {
        return inited;
    }
}
