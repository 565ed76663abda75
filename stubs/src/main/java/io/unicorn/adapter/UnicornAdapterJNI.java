// Stand-in for the Unicorn (Weex 2) renderer: its native library. The library cannot load here
// (Android native code), so it reports not loaded and init2 does nothing.
package io.unicorn.adapter;

import android.app.Application;

public class UnicornAdapterJNI {
    private static final UnicornAdapterJNI INSTANCE = new UnicornAdapterJNI();

    public static UnicornAdapterJNI instance() {
        return INSTANCE;
    }

    public boolean libraryLoaded() {
        return false;
    }

    public void init2(Application application) {
    }
}
