// Stand-in for the maker's app-update SDK: the last update answer, kept in SharedPreferences as
// JSON ({"updateList":{"main":{...}}}); with nothing stored there is no pending update.
package com.taobao.update.datasource.local;

import android.content.Context;
import android.content.SharedPreferences;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import java.util.HashMap;
import java.util.Map;

public class UpdateLocalDataStore {
    private static volatile UpdateLocalDataStore instance;
    private final SharedPreferences prefs;

    private UpdateLocalDataStore(Context context) {
        prefs = context.getApplicationContext().getSharedPreferences("update_local_data", Context.MODE_PRIVATE);
    }

    public static UpdateLocalDataStore getInstance(Context context) {
        if (instance == null) {
            synchronized (UpdateLocalDataStore.class) {
                if (instance == null) {
                    instance = new UpdateLocalDataStore(context);
                }
            }
        }
        return instance;
    }

    public static class CacheData {
        public Map<String, Entry> updateList = new HashMap<>();

        public Map<String, Entry> getUpdateList() {
            return updateList;
        }
    }

    public static class Entry {
        public JSONObject value;

        public JSONObject getValue() {
            return value;
        }
    }

    public CacheData getCacheData() {
        CacheData data = new CacheData();
        String text = prefs.getString("cache", null);
        if (text == null) {
            return data;
        }
        JSONObject root = JSON.parseObject(text);
        JSONObject list = root == null ? null : root.getJSONObject("updateList");
        if (list != null) {
            for (String key : list.keySet()) {
                Entry e = new Entry();
                e.value = list.getJSONObject(key);
                data.updateList.put(key, e);
            }
        }
        return data;
    }

    public void saveCacheData(String json) {
        prefs.edit().putString("cache", json).apply();
    }
}
