// Stand-in for the WindVane SDK: the built-in camera plugin and its pluggable upload service. With no
// camera here, takePhoto answers that the user cancelled.
package android.taobao.windvane.jsbridge.api;

import android.taobao.windvane.jsbridge.WVApiPlugin;
import android.taobao.windvane.jsbridge.WVCallBackContext;
import android.taobao.windvane.jsbridge.WVResult;

public class WVCamera extends WVApiPlugin {
    public static class UploadService {
    }

    private static volatile Class<? extends UploadService> uploadService;

    public static void registerUploadService(Class<? extends UploadService> service) {
        uploadService = service;
    }

    public static Class<? extends UploadService> getUploadService() {
        return uploadService;
    }

    @Override
    public boolean execute(String action, String params, WVCallBackContext callback) {
        if ("takePhoto".equals(action)) {
            if (callback != null) {
                WVResult r = new WVResult("HY_USER_CANCELLED");
                r.addData("msg", "user cancelled");
                callback.error(r);
            }
            return true;
        }
        return false;
    }
}
