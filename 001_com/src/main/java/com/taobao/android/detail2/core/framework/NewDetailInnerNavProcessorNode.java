/*
 * Decides whether a navigation Intent belongs to this node by checking its data URI against a list
 * of URI rules, and its component against a list of component rules. filter reads the scheme, host
 * and path once. It runs each rule's checks in the order scheme, host, path, query, and stops at
 * the first rule that passes all four. The one rule accepts http, https, empty or missing schemes,
 * host newdetail.shop.example or no host, and any path or query. The component list is empty, so
 * the URI verdict is the final answer.
 */
package com.taobao.android.detail2.core.framework;

import android.content.ComponentName;
import android.content.Intent;
import android.net.Uri;

import com.taobao.android.nav.ComponentFilterItem;
import com.taobao.android.nav.NavContext;
import com.taobao.android.nav.NavProcessor;
import com.taobao.android.nav.NavProcessorNode;
import com.taobao.android.nav.UriFilterItem;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class NewDetailInnerNavProcessorNode extends NavProcessorNode {

    public NewDetailInnerNavProcessorNode(NavProcessor navProcessor) {
        super(navProcessor);
    }

    private final List<UriFilterItem> uriFilterItems = new ArrayList<UriFilterItem>() {
        {
            add(new UriFilterItem() {

                // This list is empty, so queryFilter returns true before it inspects the URI, even
                // when the URI is opaque.
                private List<String> queryFilters = new ArrayList<String>() {
                };

                @Override
                public boolean schemeFilter(String scheme) {
                    // A missing scheme counts as a match, so "//newdetail.shop.example/x", which
                    // has a null scheme, is judged by host alone.
                    if (scheme == null) {
                        return true;
                    }
                    if (scheme.equals("https")
                            || scheme.equals("http")
                            || scheme.equals("")
                            ) {
                        return true;
                    }
                    return false;
                }

                @Override
                public boolean hostFilter(String host) {
                    // A missing host also passes. A bare relative string such as "foo" has a null
                    // scheme and a null host, and passes every check of this rule.
                    if (host == null) {
                        return true;
                    }
                    return host.equals("newdetail.shop.example");
                }

                @Override
                public boolean pathFilter(String path) {
                    return true;
                }

                @Override
                public boolean queryFilter(Uri uri) {
                    if (queryFilters.size() == 0) {
                        return true;
                    }
                    if (uri.isOpaque()) {
                        return false;
                    }
                    for (String query : queryFilters) {
                        if (uri.getQueryParameter(query) != null) {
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

    @Override
    public boolean filter(Intent intent, NavContext navContext) {
        // This stays false when getUriCompat yields null and the intent has no component, or when
        // no rule passes.
        boolean result = false;

        Uri uri = getUriCompat(intent.getData());
        if (uri != null) {
            if (!uriFilterItems.isEmpty()) {
                String scheme = uri.getScheme();
                String host = uri.getHost();
                String path = uri.getPath();
                Iterator<UriFilterItem> iterator = uriFilterItems.iterator();
                while (iterator.hasNext()) {
                    UriFilterItem item = iterator.next();
                    // The && chain short-circuits, so each later check runs only if the earlier
                    // ones passed. queryFilter comes last and receives the whole Uri.
                    result = item.schemeFilter(scheme)
                            && item.hostFilter(host)
                            && item.pathFilter(path)
                            && item.queryFilter(uri);
                    if (result) {
                        break;
                    }
                }
            }
        }

        // A non-empty component list would overwrite the URI verdict here. With the empty list
        // this branch leaves result untouched.
        ComponentName componentName = intent.getComponent();
        if (componentName != null) {
            if (!componentFilterItems.isEmpty()) {
                String packageName = componentName.getPackageName();
                String className = componentName.getClassName();
                Iterator<ComponentFilterItem> iterator = componentFilterItems.iterator();
                while (iterator.hasNext()) {
                    ComponentFilterItem item = iterator.next();
                    result = item.packageNameFilter(packageName)
                            && item.classNameFilter(className);
                    if (result) {
                        break;
                    }
                }
            }
        }
        return result;
    }
}
