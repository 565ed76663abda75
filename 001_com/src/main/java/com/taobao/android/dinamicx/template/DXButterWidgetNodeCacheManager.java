/*
 * Caches prototype widget node trees per business type, so a template already parsed at the
 * current width can be reused. Caches live in one map keyed by business type, each an LruCache
 * counted by entries. A shared public cache is created in the constructor, and per-type caches are
 * added only by initWhiteList from the config center's whitelist. Lookups, stores and removals
 * route through getCacheKey to the type's own cache or the public one, and key entries by type,
 * template identifier and window width, all under a lock on the map.
 */
package com.taobao.android.dinamicx.template;

import android.content.Context;
import android.text.TextUtils;
import android.util.LruCache;

import androidx.annotation.NonNull;

import com.taobao.android.dinamicx.DXABGlobalManager;
import com.taobao.android.dinamicx.DinamicXEngine;
import com.taobao.android.dinamicx.config.DXConfigCenter;
import com.taobao.android.dinamicx.log.DXLog;
import com.taobao.android.dinamicx.model.DXScreenConfig;
import com.taobao.android.dinamicx.template.download.DXTemplateItem;
import com.taobao.android.dinamicx.template.utils.DXTemplateNamePathUtil;
import com.taobao.android.dinamicx.widget.DXWidgetNode;
import com.taobao.android.dinamicx.widget.utils.DXScreenTool;

import java.util.HashMap;
import java.util.Map;

/**
 * 该类用于缓存DXWidgetNode.当使用模板原型布局缓存时，可以使用缓存进度进行快速创建新视图
 * 失效说明： 1.同标识符的模板有变化。
 *            2. 屏幕宽度变化时。
 *            3. 缓存淘汰时。
 */

public class DXButterWidgetNodeCacheManager {

    /**
     * Entry limit for the public cache when the hitch-rate switch is off, and for whitelist
     * entries with a null size.
     */
    public static final int DEFAULT_CACHE_SIZE = 100;
    private final String PUBLIC_CACHE = "public_cache";

    private final Map<String, LruCache<String, DXWidgetNode>> cacheCenter = new HashMap<>();

    private DXButterWidgetNodeCacheManager() {
        initPublicCache();
    }

    private void initPublicCache() {
        // The scroll hitch-rate switch doubles the public cache to 200 entries.
        if (DXABGlobalManager.isDxScrollHitchRateDinamicX()) {
            cacheCenter.put(PUBLIC_CACHE, new LruCache<String, DXWidgetNode>(200));
        } else {
            cacheCenter.put(PUBLIC_CACHE, new LruCache<String, DXWidgetNode>(DEFAULT_CACHE_SIZE));
        }
    }

    /**
     * 初始化白名单
     */
    public void initWhiteList() {
        // Must run before business-specific caching takes effect; until then every type shares the
        // public cache.
        Map<String, Integer> originalWidgetNodeCacheWhiteList = DXConfigCenter.getOriginalWidgetNodeCacheWhiteList();

        if (originalWidgetNodeCacheWhiteList == null || originalWidgetNodeCacheWhiteList.isEmpty()) {
            if (DinamicXEngine.isDebug()) {
                DXLog.e("DXConfigCenter", "原型树缓存白名单未命中 or 白名单配置未 Empty ");
            }
            return;
        } else {
            if (DinamicXEngine.isDebug()) {
                DXLog.e("DXConfigCenter", "原型树缓存白名单命中");
            }
        }

        for (Map.Entry<String, Integer> entry : originalWidgetNodeCacheWhiteList.entrySet()) {
            Integer value = entry.getValue();
            addCacheWhiteBizType(entry.getKey(), value == null ? DEFAULT_CACHE_SIZE : value);
        }
    }

    /**
     * Holder idiom: the single instance, and with it the public cache, is created when getInstance
     * first loads this class.
     */
    public static class SingletonHolder {
        private static final DXButterWidgetNodeCacheManager INSTANCE =
                new DXButterWidgetNodeCacheManager();

        private SingletonHolder() {
        }
    }

    public static DXButterWidgetNodeCacheManager getInstance() {
        return DXButterWidgetNodeCacheManager.SingletonHolder.INSTANCE;
    }

    private void addCacheWhiteBizType(String bizTypeName, int size) {
        if (TextUtils.isEmpty(bizTypeName)) {
            return;
        }
        synchronized (cacheCenter) {
            // An existing cache is kept with its size, so repeated whitelist loads never reset
            // entries, and a whitelisted name equal to the public key is ignored.
            if (!cacheCenter.containsKey(bizTypeName)) {
                cacheCenter.put(bizTypeName, new LruCache<String, DXWidgetNode>(size));
            }
        }
    }

    // 清除缓存
    public void clearCache(String bizType, DXTemplateItem item, DinamicXEngine dinamicXEngine) {
        if (!DXTemplateNamePathUtil.isValid(bizType, item)) {
            return;
        }
        synchronized (cacheCenter) {
            LruCache<String, DXWidgetNode> cache = cacheCenter.get(getCacheKey(bizType));
            if (cache != null) {
                cache.remove(generateIdentify(bizType, item, dinamicXEngine));
            }
        }
    }

    /**
     * 清除业务缓存
     * @param bizType
     */
    public void clearCache(String bizType) {
        // Looks up bizType directly rather than through getCacheKey, so it only empties a
        // whitelisted type's own cache, never the shared public one on a type's behalf.
        synchronized (cacheCenter) {
            LruCache<String, DXWidgetNode> cache = cacheCenter.get(bizType);
            if (cache != null) {
                cache.evictAll();
            }
        }
    }

    public void clearPublicCache() {
        synchronized (cacheCenter) {
            LruCache<String, DXWidgetNode> cache = cacheCenter.get(PUBLIC_CACHE);
            if (cache != null) {
                cache.evictAll();
            }
        }
    }

    // 缓存
    public void putCache(String bizType, DXTemplateItem item, DXWidgetNode node) {
        if (!DXTemplateNamePathUtil.isValid(bizType, item) || node == null) {
            return;
        }
        synchronized (cacheCenter) {
            LruCache<String, DXWidgetNode> cache = cacheCenter.get(getCacheKey(bizType));
            if (cache != null) {

                // The width part of the key comes from the node's own engine.
                cache.put(generateIdentify(bizType, item, node.getEngine()), node);
            }
        }
    }

    // 获取
    public DXWidgetNode getCache(String bizType, DXTemplateItem item, DinamicXEngine dinamicXEngine) {
        if (!DXTemplateNamePathUtil.isValid(bizType, item)) {
            return null;
        }
        synchronized (cacheCenter) {
            LruCache<String, DXWidgetNode> cache = cacheCenter.get(getCacheKey(bizType));
            if (cache != null) {
                return cache.get(generateIdentify(bizType, item, dinamicXEngine));
            }
        }
        return null;
    }

    /**
     * The key is bizType, then the template identifier, an underscore and the width; e.g. bizType
     * "home", identifier "card" and width 1080 give "homecard_1080". Phones use the application
     * screen width. Other devices prefer the configured window width when it is positive, else the
     * current activity's screen width, else the application's. A width change therefore makes old
     * entries unreachable until they are evicted.
     */
    private String generateIdentify(String bizType, DXTemplateItem item, DinamicXEngine dinamicXEngine) {
        String uniqueIdentifier;
        if (DXScreenConfig.isPhone()) {
            uniqueIdentifier = bizType + item.getIdentifier() + "_"
                + DXScreenTool.getScreenWidth(DinamicXEngine.getApplicationContext());
        } else {
            DXScreenConfig dxScreenConfig = dinamicXEngine.getConfig().getScreenConfig();
            int windowWidth;
            if (dxScreenConfig != null && dxScreenConfig.getWindowWidth() > 0) {
                windowWidth = dxScreenConfig.getWindowWidth();
            } else {
                Context context = dinamicXEngine.getCurrentActivity();
                if(context == null){
                    context = DinamicXEngine.getApplicationContext();
                }
                windowWidth = DXScreenTool.getScreenWidth(context);
            }
            uniqueIdentifier = bizType + item.getIdentifier() + "_" + windowWidth;
        }
        return uniqueIdentifier;
    }

    @SuppressWarnings("NullableProblems")
    private String getCacheKey(@NonNull String bizType) {
        // Types without a whitelisted cache fall back to the public cache. Each caller in this
        // class invokes it inside the lock on cacheCenter.
        return cacheCenter.get(bizType) == null ? PUBLIC_CACHE : bizType;
    }

}
