// Stand-in for the UT analytics SDK: exposure tracking switch per activity.
package com.ut.mini.internal;

import android.app.Activity;

import java.util.Collections;
import java.util.Set;
import java.util.WeakHashMap;

public class UTTeamWork {
    private static final UTTeamWork INSTANCE = new UTTeamWork();
    private final Set<Activity> tracked = Collections.newSetFromMap(new WeakHashMap<>());

    public static UTTeamWork getInstance() {
        return INSTANCE;
    }

    public synchronized void startExpoTrack(Activity activity) {
        tracked.add(activity);
    }

    public synchronized void stopExpoTrack(Activity activity) {
        tracked.remove(activity);
    }

    public synchronized boolean isExpoTracked(Activity activity) {
        return tracked.contains(activity);
    }
}
