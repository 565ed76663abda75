/*
 * Decides whether a navigation intent belongs to this node. filter returns true when the intent's
 * URI passes all four checks of a URI filter item, or when its component passes a component filter
 * item. The single URI item accepts any scheme, one of two hosts and one of two exact paths, with
 * no query requirement. The component list is empty, so only the URI route can match. Both lists
 * are public final anonymous ArrayList subclasses filled in their instance initializers.
 */
package com.tmall.wireless.membershop.core;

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

public class MemberShopNavProcessorNode extends NavProcessorNode {
    public MemberShopNavProcessorNode(NavProcessor processor) {
        super(processor);
    }

    public final List<UriFilterItem> uriFilterItems = new ArrayList<UriFilterItem>() {
        {
            add(new UriFilterItem() {
                public List<String> queryFilters = new ArrayList<String>() {
                };
                @Override
                public boolean schemeFilter(String scheme) {
                    // accept any scheme
                    return true;
                }
                @Override
                public boolean hostFilter(String host) {
                    // A null host passes, so a URI with no host is judged by its path alone.
                    if (host == null) {
                        return true;
                    }
                    return host.equals("pages.tmall.com")
                            || host.equals("tmclub.tmall.com");
                }
                @Override
                public boolean pathFilter(String path) {
                    if (path == null) {
                        return true;
                    }
                    // Exact, case-sensitive match, so a trailing slash or a changed letter case in
                    // the path fails.
                    return path.equals("/wow/tmclub/act/home")
                            || path.equals("/wow/z/tmclub/channel/home");
                }
                @Override
                public boolean queryFilter(Uri data) {
                    // With the query list empty this always returns true before the opaque check
                    // is reached.
                    if (queryFilters.size() == 0) {
                        return true;
                    }
                    if (data.isOpaque()) {
                        return false;
                    }
                    for (String queryKey : queryFilters) {
                        if (data.getQueryParameter(queryKey) != null) {
                            return true;
                        }
                    }
                    return false;
                }
            });
        }
    };

    public final List<ComponentFilterItem> componentFilterItems = new ArrayList<ComponentFilterItem>() {
        {
        }
    };

    @Override
    public boolean filter(Intent intent, NavContext navContext) {
        Uri uri = getUriCompat(intent.getData());
        // Items are tried in list order and the first full match wins; the four checks
        // short-circuit from left to right.
        if (uri != null && !uriFilterItems.isEmpty()) {
            String scheme = uri.getScheme();
            String host = uri.getHost();
            String path = uri.getPath();
            for (UriFilterItem item : uriFilterItems) {
                if (item.schemeFilter(scheme) && item.hostFilter(host) && item.pathFilter(path) && item.queryFilter(uri)) {
                    return true;
                }
            }
        }
        ComponentName componentName = intent.getComponent();
        // This block can only match if items are added to the public component list, which is
        // empty here.
        if (componentName != null && !componentFilterItems.isEmpty()) {
            String packageName = componentName.getPackageName();
            String className = componentName.getClassName();
            for (ComponentFilterItem item : componentFilterItems) {
                if (item.packageNameFilter(packageName) && item.classNameFilter(className)) {
                    return true;
                }
            }
        }
        return false;
    }
}
