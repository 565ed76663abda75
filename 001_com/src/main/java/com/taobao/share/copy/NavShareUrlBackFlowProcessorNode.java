/*
 * Decides whether a navigation intent belongs to this node purely by whether its data URI carries
 * a ut_sk query parameter. The single UriFilterItem accepts every scheme, host and path, so
 * queryFilter alone decides, and filter returns true on the first item that passes. Component-name
 * matching follows but only runs when componentFilterItems is non-empty.
 */
package com.taobao.share.copy;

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

public class NavShareUrlBackFlowProcessorNode extends NavProcessorNode {
    public final List<UriFilterItem> uriFilterItems = new ArrayList<UriFilterItem>(){
        {
            add(new UriFilterItem() {
                public List<String> queryFilters = new ArrayList<String>() {
                    {
                        // The only key tested; a URI with ut_sk anywhere in its query matches,
                        // whatever the value.
                        add("ut_sk");
                    }
                };

                @Override
                public boolean queryFilter(Uri uri) {
                    // Never taken while ut_sk is in the list; emptying the list would make every
                    // non-null URI match.
                    if (queryFilters.size() == 0) {
                        return true;
                    }
                    // getQueryParameter throws on opaque URIs, so such URIs are rejected first and
                    // can never match.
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

                // Host, path and scheme checks all return true, including for null, so they never
                // narrow the match.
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

    public final List<ComponentFilterItem> componentFilterItems = new ArrayList<ComponentFilterItem>(){
        {

        }
    };

    public NavShareUrlBackFlowProcessorNode(NavProcessor navProcessor) {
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
        // With componentFilterItems empty this branch never runs, so only the URI check can
        // produce true.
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
