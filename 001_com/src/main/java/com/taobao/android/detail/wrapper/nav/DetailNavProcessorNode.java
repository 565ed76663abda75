/*
 * Decides whether a navigation Intent belongs to this product-detail routing node. It first checks
 * the Intent's data URI against four fixed URI patterns, then checks its explicit component
 * against a component filter list. filter() reads the scheme, host and path once and returns true
 * on the first pattern whose scheme, host, path and query checks all pass. Every pattern accepts
 * only http or https. The component list is empty, so in practice only the URI patterns can return
 * true.
 */
package com.taobao.android.detail.wrapper.nav;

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
 * 商品详情路由节点
 *
 */
public class DetailNavProcessorNode extends NavProcessorNode {
    public DetailNavProcessorNode(NavProcessor navProcessor) {
        super(navProcessor);
    }

    /**
     * The patterns are tried in list order and the first full match wins. In each pattern a null
     * scheme, host or path passes that check, so a URI that has no host can still match on its
     * scheme and path alone.
     */
    private final List<UriFilterItem> uriFilterItems = new ArrayList<UriFilterItem>() {{
        add(new UriFilterItem() {
            // This list is empty, so queryFilter returns true at its first line and this pattern
            // puts no condition on the query. Adding parameter names here would require at least
            // one of them to be present.
            private List<String> queryFilters = new ArrayList<String>() {{
            }};

            @Override
            public boolean schemeFilter(String scheme) {
                // The comparison is case-sensitive, so a scheme written as "HTTPS" fails this
                // check.
                if (scheme == null) return true;
                return scheme.equals("https") || scheme.equals("http");
            }

            @Override
            public boolean pathFilter(String path) {
                if (path == null) return true;
                // Only an exact path match passes. A trailing slash or a different letter case
                // makes the pattern fail.
                return path.equals("/awp/core/detail.htm") || path.equals("/awp/core/detail/inside.htm");
            }

            @Override
            public boolean hostFilter(String host) {
                if (host == null) return true;
                return host.equals("h5.m.taobao.com");
            }

            @Override
            public boolean queryFilter(Uri uri) {
                if (queryFilters.size() == 0) return true;
                // Android's getQueryParameter throws on opaque URIs such as "mailto:x", so these
                // URIs are rejected before the loop.
                if (uri.isOpaque()) {
                    return false;
                }
                // One parameter that is present is enough. Its value may be empty, because only a
                // null result counts as absent.
                for (String queryFilter : queryFilters) {
                    if (uri.getQueryParameter(queryFilter) != null) {
                        return true;
                    }
                }
                return false;
            }
        });
        // Second pattern: the path "/item.htm" on either of two item hosts.
        add(new UriFilterItem() {
            private List<String> queryFilters = new ArrayList<String>() {{
            }};

            @Override
            public boolean schemeFilter(String scheme) {
                if (scheme == null) return true;
                return scheme.equals("https") || scheme.equals("http");
            }

            @Override
            public boolean pathFilter(String path) {
                if (path == null) return true;
                return path.equals("/item.htm");
            }

            @Override
            public boolean hostFilter(String host) {
                if (host == null) return true;
                return host.equals("item.taobao.com") || host.equals("item.tmall.com");
            }

            @Override
            public boolean queryFilter(Uri uri) {
                if (queryFilters.size() == 0) return true;
                if (uri.isOpaque()) {
                    return false;
                }
                for (String queryFilter : queryFilters) {
                    if (uri.getQueryParameter(queryFilter) != null) {
                        return true;
                    }
                }
                return false;
            }
        });
        // Third pattern: the same "/item.htm" path as the second, but on a different pair of
        // hosts.
        add(new UriFilterItem() {
            private List<String> queryFilters = new ArrayList<String>() {{
            }};

            @Override
            public boolean schemeFilter(String scheme) {
                if (scheme == null) return true;
                return scheme.equals("https") || scheme.equals("http");
            }

            @Override
            public boolean pathFilter(String path) {
                if (path == null) return true;
                return path.equals("/item.htm");
            }

            @Override
            public boolean hostFilter(String host) {
                if (host == null) return true;
                return host.equals("detail.m.tmall.com") || host.equals("detail.tmall.com");
            }

            @Override
            public boolean queryFilter(Uri uri) {
                if (queryFilters.size() == 0) return true;
                if (uri.isOpaque()) {
                    return false;
                }
                for (String queryFilter : queryFilters) {
                    if (uri.getQueryParameter(queryFilter) != null) {
                        return true;
                    }
                }
                return false;
            }
        });
        add(new UriFilterItem() {
            private List<String> queryFilters = new ArrayList<String>() {{
            }};

            @Override
            public boolean schemeFilter(String scheme) {
                if (scheme == null) return true;
                return scheme.equals("https") || scheme.equals("http");
            }

            @Override
            public boolean pathFilter(String path) {
                if (path == null) return true;
                // This is a prefix test, not an exact match. "/item.htm", "/i123.htm" and "/index"
                // all pass, while "/x/i.htm" does not.
                return path.startsWith("/i");
            }

            @Override
            public boolean hostFilter(String host) {
                if (host == null) return true;
                return host.equals("a.m.taobao.com") || host.equals("a.m.tmall.com");
            }

            @Override
            public boolean queryFilter(Uri uri) {
                if (queryFilters.size() == 0) return true;
                if (uri.isOpaque()) {
                    return false;
                }
                for (String queryFilter : queryFilters) {
                    if (uri.getQueryParameter(queryFilter) != null) {
                        return true;
                    }
                }
                return false;
            }
        });
    }};

    /**
     * This list is empty, so the component step below never matches and the method falls through
     * to false.
     */
    private final List<ComponentFilterItem> componentFilterItems = new ArrayList<ComponentFilterItem>() {{
    }};

    @Override
    public boolean filter(Intent intent, NavContext context) {

        // getUriCompat can yield null, for example when the Intent has no data. In that case the
        // URI step is skipped.
        Uri uri = getUriCompat(intent.getData());

        if (uri != null && !uriFilterItems.isEmpty()) {
            String scheme = uri.getScheme();
            String host = uri.getHost();
            String path = uri.getPath();
            for (UriFilterItem uriFilterItem : uriFilterItems) {
                // The && chain short-circuits, so queryFilter runs only after the scheme, host and
                // path checks have all passed.
                if (uriFilterItem.schemeFilter(scheme)
                        && uriFilterItem.hostFilter(host)
                        && uriFilterItem.pathFilter(path)
                        && uriFilterItem.queryFilter(uri)) {
                    return true;
                }
            }
        }

        // This step is reached only when there is no URI or no URI pattern matched. A component
        // needs both its package and its class check to pass.
        ComponentName component = intent.getComponent();

        if (component != null && !componentFilterItems.isEmpty()) {
            String packageName = component.getPackageName();
            String className = component.getClassName();
            for (ComponentFilterItem componentFilterItem : componentFilterItems) {
                if (componentFilterItem.packageNameFilter(packageName)
                        && componentFilterItem.classNameFilter(className)) {
                    return true;
                }
            }
        }

        return false;
    }

    /**
     * Returns true for every call, with no condition on the Intent.
     */
    @Override
    public boolean addSchemaWhenDeficiency() {
        return true;
    }
}
