/*
 * Declares four static entry points called from native code, each taking a map of login details;
 * getLogins also takes an int id.
 */
package org.chromium.android_webview;

import java.util.HashMap;

import org.chromium.base.annotations.CalledByNative;

public class AwDelegatedPasswordStore {
    @CalledByNative
    public static void addLogin(HashMap loginDetails) {
    }

    @CalledByNative
    public static void updateLogin(HashMap loginDetails) {
    }

    @CalledByNative
    public static void removeLogin(HashMap loginDetails) {
    }

    @CalledByNative
    public static void getLogins(HashMap loginDetails, int id) {
    }
}
