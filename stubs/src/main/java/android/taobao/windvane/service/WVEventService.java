// Stand-in for the WindVane SDK: delivers container events to the registered listeners.
package android.taobao.windvane.service;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class WVEventService {
    /** A page posted a named event to native: payload is the JSON {"event":..,"param":..}. */
    public static final int WV_EVENT_PAGE_NOTIFICATION = 3005;

    private static final WVEventService INSTANCE = new WVEventService();
    private final List<WVEventListener> listeners = new CopyOnWriteArrayList<>();

    public static WVEventService getInstance() {
        return INSTANCE;
    }

    public void addEventListener(WVEventListener listener) {
        if (listener != null && !listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public void removeEventListener(WVEventListener listener) {
        listeners.remove(listener);
    }

    /** Offers the event to each listener; the first successful answer ends the round. */
    public WVEventResult onEvent(int id, WVEventContext context, Object... obj) {
        for (WVEventListener l : listeners) {
            WVEventResult r = l.onEvent(id, context, obj);
            if (r != null && r.isSuccess) {
                return r;
            }
        }
        return new WVEventResult(false);
    }

    public WVEventResult onEvent(int id, Object... obj) {
        return onEvent(id, null, obj);
    }
}
