/*
 * Claims navigation intents for this node through two URI filter items and an empty component
 * list. filter returns true as soon as one item accepts the URI's scheme, host, path and query
 * together. The first item takes any hierarchical URI that carries a locType query parameter. The
 * second takes http, https or scheme-less URIs on two hosts and seven exact paths, whatever the
 * query. A URI matching neither, or a null result from getUriCompat, gives false.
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

public class PerfectDeliveryNavProcessorNode extends NavProcessorNode {
    public PerfectDeliveryNavProcessorNode(NavProcessor processor) {
        super(processor);
    }

    public final List<UriFilterItem> uriFilterItems = new ArrayList<UriFilterItem>() {
        {
            add(new UriFilterItem() {
                public List<String> queryFilters = new ArrayList<String>() {
                    {
                        // The only key this item needs: any URI with ?locType=1, whatever its
                        // scheme, host or path, satisfies it.
                        add("locType");
                    }
                };
                @Override
                public boolean schemeFilter(String scheme) {
                    // accept any scheme
                    return true;
                }
                @Override
                public boolean hostFilter(String host) {
                    // Host and path are not checked by this item, so the query parameter alone
                    // decides.
                    return true;
                }
                @Override
                public boolean pathFilter(String path) {
                    return true;
                }
                @Override
                public boolean queryFilter(Uri data) {
                    if (queryFilters.size() == 0) {
                        return true;
                    }
                    // Opaque URIs such as mailto:x cannot be queried, because getQueryParameter
                    // throws on them, so they are rejected first.
                    if (data.isOpaque()) {
                        return false;
                    }
                    // Presence is enough: any listed key that is present, with any value, passes.
                    for (String queryKey : queryFilters) {
                        if (data.getQueryParameter(queryKey) != null) {
                            return true;
                        }
                    }
                    return false;
                }
            });
            add(new UriFilterItem() {
                public List<String> queryFilters = new ArrayList<String>() {
                };
                @Override
                public boolean schemeFilter(String scheme) {
                    // A null scheme passes, so a relative URI is judged on host and path only.
                    if (scheme == null) {
                        return true;
                    }
                    // Case-sensitive, so an upper-case HTTPS scheme fails this item.
                    return scheme.equals("http")
                            || scheme.equals("https");
                }
                @Override
                public boolean hostFilter(String host) {
                    if (host == null) {
                        return true;
                    }
                    return host.equals("list.tmall.com")
                            || host.equals("s.m.tmall.com");
                }
                @Override
                public boolean pathFilter(String path) {
                    if (path == null) {
                        return true;
                    }
                    // Exact match against seven paths, so a URI ending in /search.htm on either
                    // host passes, while /search.htm/ does not.
                    return path.equals("/m/searchbar.htm")
                            || path.equals("/m/search.htm")
                            || path.equals("/search_product.htm")
                            || path.equals("/m/supermarket.htm")
                            || path.equals("/search.htm")
                            || path.equals("/m/chaoshi.htm")
                            || path.equals("/chaoshi.htm");
                }
                @Override
                public boolean queryFilter(Uri data) {
                    // The query list is empty, so the query never blocks this item.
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
        // Items are tried in order, so a URI carrying locType matches the first item before the
        // host and path lists are consulted.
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
        // With componentFilterItems empty this loop finds nothing, and the method falls through to
        // false.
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
