// Stand-in for the UT analytics SDK: page enter/leave bookkeeping keyed by page object.
package com.ut.mini;

import java.util.HashMap;
import java.util.Map;

public class UTPageHitHelper {
    private static final UTPageHitHelper INSTANCE = new UTPageHitHelper();
    private String mCurrentPageCacheKey;
    private final Map<String, String> pageNames = new HashMap<>();
    private final Map<String, Map<String, String>> pageProperties = new HashMap<>();
    private final Map<String, Long> pageStarts = new HashMap<>();

    public static UTPageHitHelper getInstance() {
        return INSTANCE;
    }

    private String _getPageEventObjectCacheKey(Object page) {
        return page == null ? null : page.getClass().getName() + page.hashCode();
    }

    synchronized void pageAppear(Object page, String name) {
        String key = _getPageEventObjectCacheKey(page);
        mCurrentPageCacheKey = key;
        if (name != null) {
            pageNames.put(key, name);
        } else if (!pageNames.containsKey(key)) {
            pageNames.put(key, page.getClass().getSimpleName());
        }
        pageStarts.put(key, System.currentTimeMillis());
    }

    /** Returns the hit of the page that left, or null when it never appeared. */
    synchronized Map<String, String> pageDisAppear(Object page) {
        String key = _getPageEventObjectCacheKey(page);
        Long start = pageStarts.remove(key);
        if (start == null) {
            return null;
        }
        Map<String, String> hit = new HashMap<>();
        Map<String, String> props = pageProperties.remove(key);
        if (props != null) {
            hit.putAll(props);
        }
        hit.put("_field_event_id", "2001");
        hit.put("_field_page", pageNames.remove(key));
        hit.put("_field_arg3", String.valueOf(System.currentTimeMillis() - start));
        if (key.equals(mCurrentPageCacheKey)) {
            mCurrentPageCacheKey = null;
        }
        return hit;
    }

    synchronized void updatePageName(Object page, String name) {
        pageNames.put(_getPageEventObjectCacheKey(page), name);
    }

    synchronized void updatePageProperties(Object page, Map<String, String> properties) {
        if (properties == null) {
            return;
        }
        String key = page == null ? mCurrentPageCacheKey : _getPageEventObjectCacheKey(page);
        if (key != null) {
            pageProperties.computeIfAbsent(key, k -> new HashMap<>()).putAll(properties);
        }
    }

    synchronized void skipPage(Object page) {
        String key = _getPageEventObjectCacheKey(page);
        pageStarts.remove(key);
        pageNames.remove(key);
        pageProperties.remove(key);
    }

    public synchronized String getCurrentPageName() {
        return mCurrentPageCacheKey == null ? null : pageNames.get(mCurrentPageCacheKey);
    }
}
