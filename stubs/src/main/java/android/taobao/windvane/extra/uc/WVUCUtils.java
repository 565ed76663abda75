// Stand-in for the WindVane SDK: UC engine helpers.
package android.taobao.windvane.extra.uc;

import android.os.Build;

public class WVUCUtils {
    /** Whether any of the device's supported ABIs contains the given text (e.g. "x86"). */
    public static boolean isArchContains(String arch) {
        if (arch == null) {
            return false;
        }
        String[] abis = Build.SUPPORTED_ABIS;
        if (abis != null) {
            for (String abi : abis) {
                if (abi != null && abi.contains(arch)) {
                    return true;
                }
            }
        }
        return Build.CPU_ABI != null && Build.CPU_ABI.contains(arch);
    }
}
