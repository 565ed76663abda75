/*
 * Native code creates and destroys this bridge; create ignores the native handle, and onDestroy
 * does nothing.
 */
package org.chromium.android_webview;

import org.chromium.base.annotations.CalledByNative;

public class JsReplyProxy extends m5 {

    @CalledByNative
    public static JsReplyProxy create(long nativeHandler) {
        return new JsReplyProxy();
    }

    @CalledByNative
    private void onDestroy() {}
}
