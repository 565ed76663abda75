// Stand-in for the maker's app-update SDK: its settings.
package com.taobao.update;

import android.app.Application;

import java.util.ArrayList;
import java.util.List;

public class Config {
    /** Screens (class names) over which no update dialog may be shown. */
    public static List<String> blackDialogActivity = new ArrayList<>();

    public final Application application;
    public String ttid;
    public String group;
    public boolean autoStart;
    public String appName;
    public int logoResourceId;
    public Class<?> uiConfirmClass;

    public Config(Application application) {
        this.application = application;
    }
}
