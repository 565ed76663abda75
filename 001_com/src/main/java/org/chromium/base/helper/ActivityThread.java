/*
 * Holds the process Application; volatile so a value set on one thread is visible to others, and
 * null until set.
 */
package org.chromium.base.helper;

import android.app.Application;

public final class ActivityThread {

    public static volatile Application sApplication;

    public static Application currentApplication() {
        return sApplication;
    }

    public static void setApplication(Application application) {
        sApplication = application;
    }
}
