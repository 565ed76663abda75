/*
 * Lets native code create render-process objects and pass a native pointer to setNative.
 */
package org.chromium.android_webview;

import org.chromium.base.annotations.CalledByNative;

public final class AwRenderProcess extends m5 {
    
    @CalledByNative
    public static AwRenderProcess create() {
        return new AwRenderProcess();
    }

    @CalledByNative
    private void setNative(long ptr) {
    }

}
