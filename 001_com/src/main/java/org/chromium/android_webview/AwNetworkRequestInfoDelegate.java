/*
 * Relays request lifecycle events from native code to one registered listener and lets Java code
 * push header, url and extra-info changes back to native by request id. Registration also sends a
 * flag word to native, forced to 0 when the listener is null. Notifications are dropped while no
 * listener is set. Updates are dropped until the bridge object exists, which happens on first
 * registration, and whenever the id is 0. Name and value arrays arrive in parallel and are turned
 * into maps.
 */
package org.chromium.android_webview;

import com.uc.sdk_glue.extension.n;
import com.uc.webview.J.N;

import java.util.HashMap;

import org.chromium.base.annotations.CalledByNative;

public class AwNetworkRequestInfoDelegate {
    /**
     * The bridge is created once and is not cleared when the listener is, so update calls keep
     * reaching native after unregistering.
     */
    public static void setRequestInfoListener(int flags, n listener) {
        requestListener = listener;
        if (networkBridge == null) {
            networkBridge = new f4();
        }
        if (requestListener == null) {
            flags = 0;
        }
        try {
            N.MujpgK7n(flags);
        } catch (UnsatisfiedLinkError e) {
            N.MujpgK7n(flags);
        }
    }

    @CalledByNative
    public static void NotifyBeforeSendRequest(long id, String url, String method,
            String headerNames[], String headerValues[], String extraInfoNames[], String extraInfoValues[]) {
        if (requestListener == null) {
            return;
        }
        HashMap<String, String> headerMap = toHashMap(headerNames, headerValues);
        HashMap<String, String> extraInfoMap = toHashMap(extraInfoNames, extraInfoValues);
        ((n) requestListener).a(id, url, method, headerMap, extraInfoMap);
    }

    /**
     * Only the extra info becomes a map; statushdrs and headerValues reach the listener as they
     * came.
     */
    @CalledByNative
    public static void NotifyResponseReceived(long id, String url, int statusCode, String statushdrs[],
            String headerValues[], String extraInfoNames[], String extraInfoValues[]) {
        if (requestListener == null) {
            return;
        }
        HashMap<String, String> extraInfoMap = toHashMap(extraInfoNames, extraInfoValues);
        ((n) requestListener).a(id, url, statusCode, statushdrs, headerValues, extraInfoMap);
    }

    @CalledByNative
    public static void NotifyCompleted(String url, String extraInfoNames[], String extraInfoValues[]) {
        if (requestListener == null) {
            return;
        }
        HashMap<String, String> extraInfoMap = toHashMap(extraInfoNames, extraInfoValues);
        ((n) requestListener).a(url, extraInfoMap);
    }

    @CalledByNative
    public static void NotifyError(String url, int err, String extraInfoNames[], String extraInfoValues[]) {
        if (requestListener == null) {
            return;
        }
        HashMap<String, String> extraInfoMap = toHashMap(extraInfoNames, extraInfoValues);
        ((n) requestListener).a(url, err, extraInfoMap);
    }


    /**
     * A null value removes the header by name through a separate native call; any other value sets
     * it.
     */
    public static void updateHeader(long id, String name, String value) {
        if (networkBridge == null || id == 0) return;
        if (value != null) {
            try {
                N.M$mEOV1y(id, name, value);
            } catch (UnsatisfiedLinkError e) {
                N.M$mEOV1y(id, name, value);
            }
        } else {
            try {
                N.Mmz_trMi(id, name);
            } catch (UnsatisfiedLinkError e) {
                N.Mmz_trMi(id, name);
            }
        }
    }

    public static void updateResponseHeader(long id, String name, String value) {
        if (networkBridge == null || id == 0) return;
        try {
            N.MPxtJsqu(id, name, value);
        } catch (UnsatisfiedLinkError e) {
            N.MPxtJsqu(id, name, value);
        }
    }

    public static void updateUrl(long id, String url) {
        if (networkBridge == null || id == 0) return;
        try {
            N.MatZjwtt(id, url);
        } catch (UnsatisfiedLinkError e) {
            N.MatZjwtt(id, url);
        }
    }

    public static void updateExtraInfo(long id, String name, String value) {
        if (networkBridge == null || id == 0) return;
        try {
            N.M0GdP25A(id, name, value);
        } catch (UnsatisfiedLinkError e) {
            N.M0GdP25A(id, name, value);
        }
    }

    /**
     * Pairs names[i] with values[i] over the length of names, so values must be at least as long.
     * Either array null gives an empty map, and a repeated name keeps the later value: names
     * {"a","a"} with values {"1","2"} gives {a=2}.
     */
    public static HashMap<String, String> toHashMap(String[] names, String[] values) {
        HashMap<String, String> map = new HashMap<String, String>();
        if (names != null && values != null) {
            for (int i = 0; i < names.length; i++) {
                map.put(names[i], values[i]);
            }
        }
        return map;
    }


    /**
     * Declared as e4 but cast to n at each use.
     */
    public static volatile e4 requestListener;
    public static volatile f4 networkBridge;

}
