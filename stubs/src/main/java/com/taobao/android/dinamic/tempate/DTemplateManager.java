// Stand-in for the older Dinamic template manager: per-module cache strategy, kept only.
package com.taobao.android.dinamic.tempate;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class DTemplateManager {
    public enum CacheStrategy {
        STRATEGY_DEFAULT, STRATEGY_ALLOW_VERSION_DEGRADE
    }

    private static final Map<String, DTemplateManager> MANAGERS = new ConcurrentHashMap<>();
    private CacheStrategy cacheStrategy = CacheStrategy.STRATEGY_DEFAULT;

    public static DTemplateManager templateManagerWithModule(String module) {
        String key = module == null ? "" : module;
        DTemplateManager m = MANAGERS.get(key);
        if (m == null) {
            m = new DTemplateManager();
            MANAGERS.put(key, m);
        }
        return m;
    }

    /**
     * The strategy is only stored here, while the Dinamic manager uses it when it picks a cached
     * template version.
     */
    public void setCacheStrategy(CacheStrategy strategy) {
        cacheStrategy = strategy;
    }

    public CacheStrategy getCacheStrategy() {
        return cacheStrategy;
    }
}
