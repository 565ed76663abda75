// Stand-in for the maker's app-update SDK: the application it runs in.
package com.taobao.update.framework;

import android.app.Application;

public class UpdateRuntime {
    private static volatile Application context;

    public static void init(Application application) {
        context = application;
    }

    public static Application getContext() {
        return context;
    }
}
