/*
 * Collects username and password results from native code for callers waiting in pendingCallbacks,
 * answering the oldest caller with each batch of results.
 */
package org.chromium.android_webview;

import android.webkit.ValueCallback;

import java.util.HashMap;
import java.util.Map;
import java.util.Vector;

import org.chromium.base.annotations.CalledByNative;

public class AwPasswordStore {

    /**
     * Returns at once when no callback waits, so results with no caller are dropped. Otherwise
     * each element is cast to a map and the maps are copied into an array. The first queued
     * callback is then removed and given that array.
     */
    @CalledByNative
    public static void onUsernamePasswordResults(Object[] usernamePasswordResults) {
        if (pendingCallbacks.size() == 0) {
            return;
        }

        Vector<HashMap<String, String>> usernamePasswordVector
            = new Vector<HashMap<String, String>>();
        for (Object element : usernamePasswordResults) {
            usernamePasswordVector.add((HashMap<String, String>) element);
        }

        @SuppressWarnings("unchecked")
        Map<String, String>[] usernamePasswordsArray
            = (Map<String, String>[]) usernamePasswordVector.
                    toArray(new HashMap[usernamePasswordVector.size()]);

        ValueCallback<Map<String, String>[]> callback = pendingCallbacks.remove(0);
        callback.onReceiveValue(usernamePasswordsArray);
    }
    
    public static native void nativeGetAllUsernamePassword();
    public static native void nativeClearUsernamePassword();

    public static Vector<ValueCallback<Map<String, String>[]>> pendingCallbacks
            = new Vector<ValueCallback<Map<String, String>[]>>();
}
