/*
 * Decides whether a navigation intent belongs to this node by matching its data URI against one
 * rule: scheme http, https or one custom scheme, any host, and exactly one path. filter extracts
 * scheme, host and path, tries each UriFilterItem in order with short-circuit checks, and returns
 * true on the first item that passes all four. Component matching follows but has no items to try.
 */
package com.taobao.search.searchdoor;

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

public class CouponSRPNavPreProcessorNode extends NavProcessorNode {
    public final List<UriFilterItem> uriFilterItems = new ArrayList<UriFilterItem>(){
        {
            add(new UriFilterItem() {
                public List<String> queryFilters = new ArrayList<String>() {};

                @Override
                public boolean schemeFilter(String scheme) {
                    if (scheme == null) {
                        return true;
                    }
                    // Exact, case-sensitive comparison, so HTTPS in upper case fails; a null
                    // scheme passes through the branch above.
                    return scheme.equals("https") || scheme.equals("http") || scheme.equals("taobao");
                }

                @Override
                public boolean pathFilter(String path) {
                    if (path == null) {
                        return true;
                    }
                    // Whole-path equality: a trailing slash or an extra segment, as in
                    // /coudan/search_product.htm/, makes the rule fail.
                    return path.equals("/coudan/search_product.htm");
                }

                @Override
                public boolean queryFilter(Uri uri) {
                    // The key list is empty, so this returns true and the query string never
                    // affects the result.
                    if (queryFilters.size() == 0) {
                        return true;
                    }
                    // Opaque URIs are rejected here because getQueryParameter throws on them.
                    if (uri.isOpaque()) {
                        return false;
                    }
                    for (String key : queryFilters) {
                        if (uri.getQueryParameter(key) != null) {
                            return true;
                        }
                    }
                    return false;
                }

                @Override
                public boolean hostFilter(String host) {
                    // Every host, null included, is accepted, so only scheme and path narrow the
                    // match.
                    return true;
                }
            });
        }
    };

    public final List<ComponentFilterItem> componentFilterItems = new ArrayList<ComponentFilterItem>(){
        {

        }
    };

    public CouponSRPNavPreProcessorNode(NavProcessor navProcessor) {
        super(navProcessor);
    }

    @Override
    public boolean filter(Intent intent, NavContext navContext) {
        Uri uri = getUriCompat(intent.getData());
        if (uri != null && !uriFilterItems.isEmpty()) {
            String scheme = uri.getScheme();
            String host = uri.getHost();
            String path = uri.getPath();
            for (UriFilterItem uriFilterItem : uriFilterItems) {
                if (uriFilterItem.schemeFilter(scheme) && uriFilterItem.hostFilter(host) && uriFilterItem.pathFilter(path)
                        && uriFilterItem.queryFilter(uri)) {
                    return true;
                }
            }
        }

        final ComponentName compName = intent.getComponent();
        // Skipped while componentFilterItems is empty, leaving false as the result for any URI
        // that did not match.
        if (compName != null && !componentFilterItems.isEmpty()) {
            String pkg = compName.getPackageName();
            String cls = compName.getClassName();
            for (ComponentFilterItem filterItem : componentFilterItems) {
                if (filterItem.packageNameFilter(pkg) && filterItem.classNameFilter(cls)) {
                    return true;
                }
            }
        }

        return false;
    }
}
