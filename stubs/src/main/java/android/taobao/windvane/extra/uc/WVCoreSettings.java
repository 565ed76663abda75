// Stand-in for the WindVane SDK: engine settings; the engine here (system web view) is ready at once, so
// a callback set here hears onUCCorePrepared straight away.
package android.taobao.windvane.extra.uc;

import android.taobao.windvane.webview.CoreEventCallback;

public class WVCoreSettings {
    private static final WVCoreSettings INSTANCE = new WVCoreSettings();
    private CoreEventCallback callback;

    public static WVCoreSettings getInstance() {
        return INSTANCE;
    }

    public void setCoreEventCallback(CoreEventCallback callback) {
        this.callback = callback;
        if (callback != null) {
            callback.onUCCorePrepared();
        }
    }

    public CoreEventCallback getCoreEventCallback() {
        return callback;
    }
}
