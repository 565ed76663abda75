/*
 * Claims a navigation Intent when its data URI has a "useFragment" query parameter, whatever its
 * scheme, host or path. filter() runs the URI through a single catch-all item whose query check
 * decides the result. It then consults an empty component list, so Intents without data or without
 * that key return false.
 */
package com.taobao.tao.newprocessor;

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

public class SubFragmentProcessorNode extends NavProcessorNode {


    /**
     * A single item whose scheme, host and path checks return true for any input, null included.
     */
    public final List<UriFilterItem> uriFilterItems = new ArrayList<UriFilterItem>() {
        {
            add(new UriFilterItem() {

                @Override
                public boolean schemeFilter(String scheme) {
                    return true;
                }

                @Override
                public boolean hostFilter(String host) {
                    return true;
                }

                @Override
                public boolean pathFilter(String path) {
                    return true;
                }

                // Only key presence matters: "?useFragment=false" still matches.
                public List<String> queryFilters = new ArrayList<String>() {
                    {
                        add("useFragment");
                    }
                };
                @Override
                public boolean queryFilter(Uri uri) {
                    if(queryFilters.size() == 0) {
                        return true;
                    }
                    // getQueryParameter throws on opaque URIs, so they fail here before the
                    // lookup.
                    if (uri.isOpaque()) {
                        return false;
                    }
                    // Returns true on the first listed key that is present. getQueryParameter
                    // yields null only when the key is absent.
                    for(String key : queryFilters) {
                        if(uri.getQueryParameter(key) != null) {
                            return true;
                        }
                    }
                    return false;
                }
            });
        }
    };
    public final List<ComponentFilterItem> componentFilterItems = new ArrayList<ComponentFilterItem>() {
    };

    public SubFragmentProcessorNode(NavProcessor navProcessor) {
        super(navProcessor);
    }

    @Override
    public boolean filter(Intent intent, NavContext context) {
        Uri uri = getUriCompat(intent.getData());
        // The checks short-circuit left to right, so the query lookup happens only after the
        // always-true scheme, host and path checks.
        if(uri != null && !uriFilterItems.isEmpty()) {
            String scheme = uri.getScheme();
            String host = uri.getHost();
            String path = uri.getPath();
            for(UriFilterItem item : uriFilterItems) {
                if(item.schemeFilter(scheme) && item.hostFilter(host) && item.pathFilter(path) && item.queryFilter(uri)) {
                    return true;
                }
            }
        }

        ComponentName componentName = intent.getComponent();
        // Both the package and the class check must pass. As built, the list is empty and this
        // block never finds a match.
        if(componentName != null && !componentFilterItems.isEmpty()) {
            String packageName = componentName.getPackageName();
            String className = componentName.getClassName();
            for(ComponentFilterItem item : componentFilterItems) {
                if(item.packageNameFilter(packageName) && item.classNameFilter(className)) {
                    return true;
                }
            }
        }
        return false;
    }
}
