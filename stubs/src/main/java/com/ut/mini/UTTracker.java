// Stand-in for the UT analytics SDK: the tracker. Hits are not uploaded; each one is written to
// logcat (tag "UT") and kept in a bounded in-memory list that tests can read.
package com.ut.mini;

import android.util.Log;
import android.view.View;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class UTTracker {
    private static final int MAX_HITS = 500;
    private final List<Map<String, String>> hits = new ArrayList<>();

    public void send(Map<String, String> hit) {
        if (hit == null) {
            return;
        }
        synchronized (hits) {
            hits.add(new HashMap<>(hit));
            if (hits.size() > MAX_HITS) {
                hits.remove(0);
            }
        }
        Log.d("UT", hit.toString());
    }

    public List<Map<String, String>> getSentHits() {
        synchronized (hits) {
            return new ArrayList<>(hits);
        }
    }

    public void pageAppear(Object page) {
        UTPageHitHelper.getInstance().pageAppear(page, null);
    }

    public void pageAppear(Object page, String pageName) {
        UTPageHitHelper.getInstance().pageAppear(page, pageName);
    }

    public void pageAppearDonotSkip(Object page) {
        UTPageHitHelper.getInstance().pageAppear(page, null);
    }

    public void pageAppearDonotSkip(Object page, String pageName) {
        UTPageHitHelper.getInstance().pageAppear(page, pageName);
    }

    public void pageDisAppear(Object page) {
        send(UTPageHitHelper.getInstance().pageDisAppear(page));
    }

    public void updatePageName(Object page, String pageName) {
        UTPageHitHelper.getInstance().updatePageName(page, pageName);
    }

    public void updatePageProperties(Object page, Map<String, String> properties) {
        UTPageHitHelper.getInstance().updatePageProperties(page, properties);
    }

    public void updatePageProperties(Map<String, String> properties) {
        UTPageHitHelper.getInstance().updatePageProperties(null, properties);
    }

    public void skipPage(Object page) {
        UTPageHitHelper.getInstance().skipPage(page);
    }

    public void setExposureTag(View view, String block, String viewId, Map<String, String> args) {
        if (view == null) {
            return;
        }
        Map<String, String> tag = new HashMap<>();
        if (args != null) {
            tag.putAll(args);
        }
        tag.put("_block", block);
        tag.put("_viewId", viewId);
        exposureTags.put(view, tag);
    }

    private final Map<View, Map<String, String>> exposureTags = new java.util.WeakHashMap<>();

    public Map<String, String> getExposureTag(View view) {
        return exposureTags.get(view);
    }
}
