/*
 * Decides whether a navigation intent belongs to this node. The intent's URI is checked against
 * the URI filter items first, then its component against the component filter items, and the first
 * item that accepts makes the method return true. Both lists are public, mutable and built at
 * construction. The single URI item accepts any scheme, host and path, and it accepts any query
 * while its name list is empty. The component list starts empty.
 */
package com.alibaba.analytics;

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

/**
 * Matches intents whose URI or component passes one of the filter items.
 */
public class ABTestNavProcessorNode extends NavProcessorNode {

    public final List<UriFilterItem> uriFilterItems = new ArrayList<UriFilterItem>() {
        {
            add(new UriFilterItem() {
                public List<String> queryFilters = new ArrayList<String>() {};

                @Override
                public boolean queryFilter(Uri uri) {
                    // An empty filter list accepts every URI
                    if (queryFilters.size() == 0) {
                        return true;
                    }
                    // Android's Uri.getQueryParameter throws on opaque URIs such as mailto:x, so
                    // those are rejected before the lookup.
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

                @Override
                public boolean hostFilter(String host) {
                    return true;
                }

                @Override
                public boolean pathFilter(String path) {
                    return true;
                }

                @Override
                public boolean schemeFilter(String scheme) {
                    return true;
                }
            });
        }
    };

    public final List<ComponentFilterItem> componentFilterItems = new ArrayList<ComponentFilterItem>() {
    };

    public ABTestNavProcessorNode(NavProcessor navProcessor) {
        super(navProcessor);
    }

    @Override
    public boolean filter(Intent intent, NavContext context) {
        Uri uri = getUriCompat(intent.getData());
        if (uri != null && !uriFilterItems.isEmpty()) {
            String scheme = uri.getScheme();
            String host = uri.getHost();
            String path = uri.getPath();
            for (UriFilterItem item : uriFilterItems) {
                // One item must pass all four checks, and the && stops at the first check that
                // fails.
                if (item.schemeFilter(scheme) && item.hostFilter(host)
                        && item.pathFilter(path) && item.queryFilter(uri)) {
                    return true;
                }
            }
        }
        ComponentName componentName = intent.getComponent();
        // While this list stays empty the branch is skipped, so an intent whose URI is null or
        // unmatched returns false.
        if (componentName != null && !componentFilterItems.isEmpty()) {
            String packageName = componentName.getPackageName();
            String className = componentName.getClassName();
            for (ComponentFilterItem item: componentFilterItems) {
                if (item.packageNameFilter(packageName) && item.classNameFilter(className)) {
                    return true;
                }
            }
        }
        return false;
    }

}
