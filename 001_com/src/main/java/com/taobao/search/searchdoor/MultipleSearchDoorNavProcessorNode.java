/*
 * Decides whether a navigation intent belongs to this node by checking that its data URI has host
 * s.m.shop.example, path /h5entry and a launchMode query parameter, with any scheme. filter pulls
 * scheme, host and path from the URI and runs each UriFilterItem's four checks in order, stopping
 * at the first item that passes all of them. A component check comes next but only runs when
 * componentFilterItems has entries.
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

public class MultipleSearchDoorNavProcessorNode extends NavProcessorNode {
    public final List<UriFilterItem> uriFilterItems = new ArrayList<UriFilterItem>(){
        {
            add(new UriFilterItem() {
                public List<String> queryFilters = new ArrayList<String>() {
                    {
                        // The one required key; its presence alone decides queryFilter, whatever
                        // value it holds.
                        add("launchMode");
                    }
                };

                @Override
                public boolean pathFilter(String path) {
                    if (path == null) {
                        return true;
                    }
                    // Exact match, so /h5entry/ or /h5entry/page is rejected, while a URI with no
                    // path gives null and passes.
                    return path.equals("/h5entry");
                }

                @Override
                public boolean hostFilter(String host) {
                    if (host == null) {
                        return true;
                    }
                    // Exact, case-sensitive host match; a null host is let through.
                    return host.equals("s.m.shop.example");
                }

                @Override
                public boolean queryFilter(Uri uri) {
                    if (queryFilters.size() == 0) {
                        return true;
                    }
                    // Opaque URIs cannot be queried with getQueryParameter, which throws on them,
                    // so they fail here.
                    if (uri.isOpaque()) {
                        return false;
                    }
                    // Returns true as soon as any listed key is present; with only launchMode
                    // listed, a URI without it returns false.
                    for (String key : queryFilters) {
                        if (uri.getQueryParameter(key) != null) {
                            return true;
                        }
                    }
                    return false;
                }

                @Override
                public boolean schemeFilter(String scheme) {
                    // Any scheme, null included, is accepted.
                    return true;
                }
            });
        }
    };

    public final List<ComponentFilterItem> componentFilterItems = new ArrayList<ComponentFilterItem>(){
        {

        }
    };

    public MultipleSearchDoorNavProcessorNode(NavProcessor navProcessor) {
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
