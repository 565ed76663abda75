// Stand-in for the Orange remote-config SDK's config center (for the web developer tool): the index
// and the configs of every group file in the config folder
// (system property orange.configs.dir, default ../stubs/data/orange), read through OrangeConfig.
package com.taobao.orange;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

public class ConfigCenter {
    private static final ConfigCenter INSTANCE = new ConfigCenter();

    public static ConfigCenter getInstance() {
        return INSTANCE;
    }

    /** {"index": [group names], "configs": {group: {key: value}}}. */
    public Map<String, Object> getIndexAndConfigs() {
        Map<String, Object> out = new HashMap<>();
        Map<String, Object> configs = new HashMap<>();
        File dir = new File(System.getProperty("orange.configs.dir", "../stubs/data/orange"));
        File[] files = dir.listFiles();
        if (files != null) {
            for (File f : files) {
                String name = f.getName();
                if (f.isFile() && name.endsWith(".json")) {
                    String group = name.substring(0, name.length() - ".json".length());
                    configs.put(group, OrangeConfig.getInstance().getConfigs(group));
                }
            }
        }
        out.put("index", new java.util.ArrayList<>(configs.keySet()));
        out.put("configs", configs);
        return out;
    }
}
