// Stand-in for the WindVane SDK: the folder the container keeps its config files in.
package android.taobao.windvane.util;

import android.taobao.windvane.config.GlobalConfig;

import java.io.File;

public class ConfigStorage {
    public static File initDirs() {
        if (GlobalConfig.context == null) {
            return null;
        }
        File dir = new File(GlobalConfig.context.getFilesDir(), "wvconfig");
        dir.mkdirs();
        return dir;
    }
}
