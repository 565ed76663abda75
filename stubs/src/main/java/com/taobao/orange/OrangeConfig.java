// Stand-in for the Orange remote-config SDK. Configs of a group come from the file <group>.json
// (a flat JSON object of string values) in the folder named by the system property
// orange.configs.dir (default ../stubs/data/orange); a group without a file has no configs, so
// callers get their defaults. Listeners hear each group once its configs are loaded.
package com.taobao.orange;

import android.content.Context;

import org.json.JSONObject;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

public class OrangeConfig {
    private static final OrangeConfig INSTANCE = new OrangeConfig();
    private final Map<String, Map<String, String>> groups = new ConcurrentHashMap<>();
    private final Map<String, List<OConfigListener>> listeners = new ConcurrentHashMap<>();
    private volatile OConfig config;
    private volatile boolean enableDiffIndex;

    public static OrangeConfig getInstance() {
        return INSTANCE;
    }

    public void init(Context context, OConfig config) {
        this.config = config;
        for (String group : listeners.keySet()) {
            notifyGroup(group, false);
        }
    }

    public void setEnableDiffIndex(boolean enable) {
        this.enableDiffIndex = enable;
    }

    private Map<String, String> load(String group) {
        Map<String, String> cached = groups.get(group);
        if (cached != null) {
            return cached;
        }
        Map<String, String> values = new HashMap<>();
        File file = new File(System.getProperty("orange.configs.dir", "../stubs/data/orange"), group + ".json");
        if (file.isFile()) {
            try {
                JSONObject object = new JSONObject(new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8));
                Iterator<String> keys = object.keys();
                while (keys.hasNext()) {
                    String key = keys.next();
                    values.put(key, object.optString(key));
                }
            } catch (Exception ignored) {
                // an unreadable file counts as no configs
            }
        }
        groups.put(group, values);
        return values;
    }

    public Map<String, String> getConfigs(String group) {
        return new HashMap<>(load(group));
    }

    public String getConfig(String group, String key, String defaultValue) {
        String value = load(group).get(key);
        return value == null ? defaultValue : value;
    }

    public void registerListener(String[] groupNames, OConfigListener listener, boolean append) {
        for (String group : groupNames) {
            listeners.computeIfAbsent(group, g -> new CopyOnWriteArrayList<>()).add(listener);
            if (config != null) {
                notifyGroup(group, true);
            }
        }
    }

    public void unregisterListener(String[] groupNames, OConfigListener listener) {
        for (String group : groupNames) {
            List<OConfigListener> list = listeners.get(group);
            if (list != null) {
                list.remove(listener);
            }
        }
    }

    private void notifyGroup(String group, boolean fromCache) {
        Map<String, String> values = load(group);
        List<OConfigListener> list = listeners.get(group);
        if (values.isEmpty() || list == null) {
            return;
        }
        Map<String, String> args = new HashMap<>();
        args.put("configVersion", values.containsKey("configVersion") ? values.get("configVersion") : "1");
        args.put("fromCache", String.valueOf(fromCache));
        for (OConfigListener l : list) {
            l.onConfigUpdate(group, args);
        }
    }
}
