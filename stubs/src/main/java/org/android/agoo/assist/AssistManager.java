// Stand-in for the maker's vendor-push assist SDK: picks the vendor channel from the device's
// manufacturer and asks the app to register it (keys from manifest meta-data "assist.<vendor>.id"
// / ".key"); other devices use no vendor channel.
package org.android.agoo.assist;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Build;

public class AssistManager {
    private static volatile AssistCallback callback;

    public static void init(Context context, AssistCallback cb) {
        callback = cb;
        if (context == null || cb == null) {
            return;
        }
        String m = (Build.MANUFACTURER == null ? "" : Build.MANUFACTURER).toLowerCase();
        if (m.contains("xiaomi")) {
            cb.onRegisterXiaomi(context, meta(context, "assist.xiaomi.id"), meta(context, "assist.xiaomi.key"));
        } else if (m.contains("honor")) {
            cb.onRegisterHonor(context);
        } else if (m.contains("huawei")) {
            cb.onRegisterHuawei(context, meta(context, "assist.huawei.id"));
        } else if (m.contains("meizu")) {
            cb.onRegisterFlyme(context, meta(context, "assist.flyme.id"), meta(context, "assist.flyme.key"));
        } else if (m.contains("oppo") || m.contains("oneplus") || m.contains("realme")) {
            cb.onRegisterOppo(context, meta(context, "assist.oppo.key"), meta(context, "assist.oppo.secret"));
        } else if (m.contains("vivo")) {
            cb.onRegisterVivo(context);
        }
    }

    private static String meta(Context context, String key) {
        try {
            ApplicationInfo info = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            Object v = info.metaData == null ? null : info.metaData.get(key);
            return v == null ? null : v.toString();
        } catch (Exception e) {
            return null;
        }
    }
}
