// Stand-in for the AGenUI SDK: a plain renderer. It reads the protocol's JSON messages (createSurface,
// updateComponents, updateDataModel, appendDataModel, deleteSurface), keeps each surface's data model and
// shows a surface as a column of text views: one per component that has a "text" (or "label") value,
// where a value {"path": "/x"} is read from the data model.
package com.amap.agenui.render.surface;

import android.app.Activity;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicInteger;

public class SurfaceManager {
    private static final AtomicInteger NEXT_ID = new AtomicInteger(1);

    private final Activity activity;
    private final int instanceId = NEXT_ID.getAndIncrement();
    private final CopyOnWriteArrayList<ISurfaceManagerListener> listeners = new CopyOnWriteArrayList<>();
    private final Map<String, Surface> surfaces = new HashMap<>();
    private final Map<String, JSONArray> components = new HashMap<>();
    private final Map<String, JSONObject> models = new HashMap<>();

    public SurfaceManager(Activity activity) {
        this.activity = activity;
    }

    public int getInstanceId() {
        return instanceId;
    }

    public void addListener(ISurfaceManagerListener listener) {
        if (listener != null) listeners.addIfAbsent(listener);
    }

    public void removeListener(ISurfaceManagerListener listener) {
        listeners.remove(listener);
    }

    /** Re-renders every surface, so values read through functions are taken again. */
    public void invalidateFunctionCallValues() {
        for (String id : surfaces.keySet()) render(id);
    }

    public void receiveTextChunk(String chunk) {
        try {
            JSONObject o = new JSONObject(chunk);
            JSONObject create = o.optJSONObject("createSurface");
            if (create != null) createSurface(create.optString("surfaceId"));
            JSONObject update = o.optJSONObject("updateComponents");
            if (update != null) {
                String id = update.optString("surfaceId");
                createSurface(id);
                JSONArray list = update.optJSONArray("components");
                if (list != null) components.put(id, list);
                render(id);
            }
            JSONObject data = o.optJSONObject("updateDataModel");
            if (data != null) setData(data, false);
            JSONObject append = o.optJSONObject("appendDataModel");
            if (append != null) setData(append, true);
            JSONObject delete = o.optJSONObject("deleteSurface");
            if (delete != null) {
                Surface s = surfaces.remove(delete.optString("surfaceId"));
                if (s != null) for (ISurfaceManagerListener l : listeners) l.onDeleteSurface(s);
            }
        } catch (Exception e) {
            for (ISurfaceManagerListener l : listeners) l.onError(null, 1, e.getMessage());
        }
    }

    private void createSurface(String id) {
        if (id == null || id.isEmpty() || surfaces.containsKey(id)) return;
        FrameLayout container = new FrameLayout(activity);
        Surface s = new Surface(id, container);
        surfaces.put(id, s);
        for (ISurfaceManagerListener l : listeners) l.onCreateSurface(s);
    }

    private JSONObject model(String id) {
        JSONObject m = models.get(id);
        if (m == null) {
            m = new JSONObject();
            models.put(id, m);
        }
        return m;
    }

    private void setData(JSONObject msg, boolean append) throws Exception {
        String id = msg.optString("surfaceId");
        String path = msg.optString("path", "/");
        Object value = msg.opt("value");
        JSONObject m = model(id);
        String key = path.startsWith("/") ? path.substring(1) : path;
        if (key.isEmpty() && value instanceof JSONObject) {
            JSONObject v = (JSONObject) value;
            for (Iterator<String> it = v.keys(); it.hasNext(); ) {
                String k = it.next();
                m.put(k, v.get(k));
            }
        } else if (append && m.opt(key) instanceof JSONArray) {
            ((JSONArray) m.get(key)).put(value);
        } else {
            m.put(key, value);
        }
        render(id);
    }

    private String textOf(String id, Object v) {
        if (v instanceof JSONObject) {
            JSONObject o = (JSONObject) v;
            if (o.has("path")) {
                String p = o.optString("path");
                Object d = model(id).opt(p.startsWith("/") ? p.substring(1) : p);
                return d == null ? "" : String.valueOf(d);
            }
            if (o.has("literalString")) return o.optString("literalString");
        }
        return v == null ? null : String.valueOf(v);
    }

    private void render(String id) {
        Surface s = surfaces.get(id);
        JSONArray list = components.get(id);
        if (s == null || list == null) return;
        FrameLayout container = s.getContainer();
        container.removeAllViews();
        LinearLayout column = new LinearLayout(activity);
        column.setOrientation(LinearLayout.VERTICAL);
        for (int i = 0; i < list.length(); i++) {
            JSONObject c = list.optJSONObject(i);
            if (c == null) continue;
            JSONObject props = c.optJSONObject("properties");
            if (props == null) props = c;
            Object t = props.has("text") ? props.opt("text") : props.opt("label");
            String text = textOf(id, t);
            if (text == null || text.isEmpty()) continue;
            TextView tv = new TextView(activity);
            tv.setText(text);
            column.addView(tv);
        }
        container.addView(column);
        for (ISurfaceManagerListener l : listeners) l.onBlankCheckResult(s, column.getChildCount() == 0);
    }
}
