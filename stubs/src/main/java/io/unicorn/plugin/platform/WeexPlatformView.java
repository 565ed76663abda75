// Stand-in for the Unicorn (Weex 2) renderer: a native view embedded in a page.
package io.unicorn.plugin.platform;

import android.content.Context;
import android.view.View;

import java.util.HashSet;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public abstract class WeexPlatformView {
    private final Context context;
    private final int viewId;
    private final List<String> firedEvents = new CopyOnWriteArrayList<>();

    public WeexPlatformView(Context context, int viewId) {
        this.context = context;
        this.viewId = viewId;
    }

    public Context getContext() {
        return context;
    }

    public int getViewId() {
        return viewId;
    }

    public abstract View getView();

    public void onCreated() {
    }

    public void onUpdateEvents(HashSet<String> events) {
    }

    public void onDispose() {
    }

    /** Sends an event to the page; here it is kept (no page script runs). */
    public void fireEvent(String event) {
        firedEvents.add(event);
    }

    public List<String> getFiredEvents() {
        return firedEvents;
    }
}
