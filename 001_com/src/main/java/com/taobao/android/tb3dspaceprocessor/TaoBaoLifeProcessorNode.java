/*
 * Decides whether a navigation intent belongs to this node. `filter` first checks the intent's
 * data uri against each uri filter item, then its component against each component filter item,
 * and returns true on the first full match. The single uri item takes any scheme, requires host
 * "tb3dspaceprocessor", and requires path "/acetiny" or a null path. Its query list is empty, so
 * every query passes. The component list is empty, so only the uri branch can return true.
 */
package com.taobao.android.tb3dspaceprocessor;

import android.content.ComponentName;
import android.content.Intent;
import android.net.Uri;

import com.taobao.android.nav.ComponentFilterItem;
import com.taobao.android.nav.NavContext;
import com.taobao.android.nav.NavProcessor;
import com.taobao.android.nav.NavProcessorNode;
import com.taobao.android.nav.UriFilterItem;

import java.util.ArrayList;
import java.util.List;

public class TaoBaoLifeProcessorNode extends NavProcessorNode {

    private final List<UriFilterItem> uriFilterItems = new ArrayList<UriFilterItem>() {
        {
            add(new UriFilterItem() {
                // Left empty, so `queryFilter` returns true at its first check without reading the
                // uri.
                private List<String> queryFilters = new ArrayList<String>() {
                };

                @Override
                public boolean pathFilter(String path) {
                    // A null path is accepted. Any other path must equal "/acetiny" exactly, so
                    // "/acetiny/" or "/Acetiny" fail.
                    if (path == null) {
                        return true;
                    }
                    return path.equals("/acetiny");
                }

                @Override
                public boolean schemeFilter(String scheme) {
                    return true;
                }

                @Override
                public boolean hostFilter(String host) {
                    // A null host fails. An opaque uri such as "mailto:x" has both host and path
                    // null, so it never matches this item.
                    if (host == null) {
                        return false;
                    }
                    // Compared with `equals`, so case and every character must match.
                    return host.equals("tb3dspaceprocessor");
                }

                // An empty filter list accepts every uri; otherwise one listed query parameter must be present.
                @Override
                public boolean queryFilter(Uri uri) {
                    if (queryFilters.size() == 0) {
                        return true;
                    }
                    // `getQueryParameter` throws on opaque uris, so they are rejected before the
                    // loop.
                    if (uri.isOpaque()) {
                        return false;
                    }
                    for (String name : queryFilters) {
                        if (uri.getQueryParameter(name) != null) {
                            return true;
                        }
                    }
                    return false;
                }
            });
        }
    };

    private final List<ComponentFilterItem> componentFilterItems = new ArrayList<ComponentFilterItem>() {
    };

    public TaoBaoLifeProcessorNode(NavProcessor navProcessor) {
        super(navProcessor);
    }

    @Override
    public boolean filter(Intent navIntent, NavContext context) {
        Uri data = getUriCompat(navIntent.getData());
        // With no data uri, the uri checks are skipped and only the component branch can match.
        if (data != null && !uriFilterItems.isEmpty()) {
            String scheme = data.getScheme();
            String host = data.getHost();
            String path = data.getPath();

            for (UriFilterItem item : uriFilterItems) {
                // The `&&` chain short-circuits, so later filters run only while earlier ones
                // pass. The query check, the only one given the whole uri, runs last.
                if (item.schemeFilter(scheme) &&
                    item.hostFilter(host) &&
                    item.pathFilter(path) &&
                    item.queryFilter(data)) {
                    return true;
                }
            }
        }

        ComponentName componentName = navIntent.getComponent();
        // The component list is empty here, so this block never runs and a uri miss ends in false.
        if (componentName != null && !componentFilterItems.isEmpty()) {
            String packageName = componentName.getPackageName();
            String className = componentName.getClassName();

            for (ComponentFilterItem item : componentFilterItems) {
                if (item.packageNameFilter(packageName) &&
                    item.classNameFilter(className)) {
                    return true;
                }
            }
        }
        return false;
    }
}
