// Stand-in for the WindVane SDK: app-private folders of the container.
package android.taobao.windvane.file;

import android.content.Context;

import java.io.File;

public class FileManager {
    public static File createFolder(Context context, String path) {
        if (context == null || path == null) {
            return null;
        }
        File dir = new File(context.getFilesDir(), path);
        if (!dir.exists() && !dir.mkdirs()) {
            return null;
        }
        return dir;
    }
}
