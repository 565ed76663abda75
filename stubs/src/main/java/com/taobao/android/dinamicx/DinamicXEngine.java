// Stand-in for the DinamicX card renderer: one engine. Templates are not downloaded here: a requested template counts
// as available at once (the listeners hear it finished); cards render as plain DXRootViews.
package com.taobao.android.dinamicx;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.taobao.android.dinamicx.expression.event.DXEvent;
import com.taobao.android.dinamicx.notification.DXNotificationResult;
import com.taobao.android.dinamicx.template.download.DXTemplateItem;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

public class DinamicXEngine {
    private static final Handler MAIN = new Handler(Looper.getMainLooper());
    private final DXEngineConfig config;
    private final Map<String, DXTemplateItem> templates = new ConcurrentHashMap<>();
    private final List<Function1<DXNotificationResult, Unit>> listeners = new CopyOnWriteArrayList<>();
    private final Map<Long, DXAbsEventHandler> handlers = new ConcurrentHashMap<>();
    private volatile boolean destroyed;

    public DinamicXEngine(DXEngineConfig config) {
        this.config = config;
    }

    public DXEngineConfig getConfig() {
        return config;
    }

    public void registerNotificationListener(Function1<DXNotificationResult, Unit> listener) {
        if (listener != null) {
            listeners.add(listener);
        }
    }

    public void unRegisterNotificationListener(Function1<DXNotificationResult, Unit> listener) {
        listeners.remove(listener);
    }

    public void registerEventHandler(long eventId, DXAbsEventHandler handler) {
        handlers.put(eventId, handler);
    }

    /** Raises a card event to the handler registered under its id; false when none is. */
    public boolean postEvent(long eventId, Object[] args, DXRuntimeContext context) {
        DXAbsEventHandler h = handlers.get(eventId);
        if (h == null) {
            return false;
        }
        h.handleEvent(new DXEvent(eventId), args, context);
        return true;
    }

    /** The available template of that name (newest), or null when it was never downloaded. */
    public DXTemplateItem fetchTemplate(DXTemplateItem item) {
        if (item == null || item.name == null) {
            return null;
        }
        DXTemplateItem have = templates.get(item.name);
        return have;
    }

    public void downLoadTemplates(List<DXTemplateItem> items) {
        if (items == null || items.isEmpty()) {
            return;
        }
        final DXNotificationResult result = new DXNotificationResult();
        for (DXTemplateItem t : items) {
            if (t == null || t.name == null) {
                continue;
            }
            DXTemplateItem have = templates.get(t.name);
            if (have == null || have.version < t.version) {
                templates.put(t.name, t);
            }
            // Every named item is reported as finished here, even one older than the stored
            // version, and none ever goes to the failed list, unlike DinamicX, which reports
            // failed downloads there.
            result.finishedTemplateItems.add(t);
        }
        MAIN.post(new Runnable() {
            @Override
            public void run() {
                if (destroyed) {
                    return;
                }
                for (Function1<DXNotificationResult, Unit> l : listeners) {
                    l.invoke(result);
                }
            }
        });
    }

    /**
     * Does nothing here, unlike DinamicX, which prepares the template for this data ahead of
     * rendering.
     */
    public void prefetchTemplate(Context context, Object data, DXTemplateItem item, int position) {
    }

    public DXResult<DXRootView> createView(Context context, DXTemplateItem item) {
        DXRootView view = new DXRootView(context);
        view.bind(item, null);
        return new DXResult<>(view);
    }

    public DXResult<DXRootView> renderTemplate(DXRootView view, Object data) {
        if (view != null) {
            view.bind(view.getDxTemplateItem(), data);
        }
        return new DXResult<>(view);
    }

    public void onDestroy() {
        destroyed = true;
        listeners.clear();
        handlers.clear();
    }
}
