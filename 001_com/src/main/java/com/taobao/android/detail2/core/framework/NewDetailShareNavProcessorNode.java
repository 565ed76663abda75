/*
 * Recognises shared links that the new detail flow should open, by matching the Intent's data URI
 * against two rules. The first rule covers the item page /item.htm on item.shop.example. The
 * second covers the full-page video path on market.m.shop.example or market.wapa.shop.example.
 * Both rules accept only http, https or a missing scheme, and both require a hybrid_nd query
 * parameter. filter tries the rules in order and stops at the first full match. The component rule
 * list is empty, so the URI result decides.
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

public class NewDetailShareNavProcessorNode extends NavProcessorNode{

    public NewDetailShareNavProcessorNode(NavProcessor navProcessor) {
        super(navProcessor);
    }

    private final List<UriFilterItem> uriFilterItems = new ArrayList<UriFilterItem>() {
        {
            add(new UriFilterItem() {

                // The parameter only has to be present. getQueryParameter returns an empty string
                // for "hybrid_nd=", so that still matches, while a URL without the parameter is
                // rejected.
                private List<String> queryFilters = new ArrayList<String>() {
                    {
                        add("hybrid_nd");
                    }
                };


                @Override
                public boolean schemeFilter(String scheme) {
                    // Unlike the inner-detail node, this rule does not accept an empty scheme. A
                    // null scheme still passes.
                    if (scheme == null) {
                        return true;
                    }
                    if (scheme.equals("https") || scheme.equals("http")) {
                        return true;
                    }
                    return false;
                }

                @Override
                public boolean hostFilter(String host) {
                    // A null host passes, so a scheme-less relative URI is left to the path and
                    // query checks.
                    if (host == null) {
                        return true;
                    }
                    return host.equals("item.shop.example");
                }

                @Override
                public boolean pathFilter(String path) {
                    if (path == null) {
                        return true;
                    }
                    return path.equals("/item.htm");
                }

                @Override
                public boolean queryFilter(Uri uri) {
                    if (queryFilters.size() == 0) {
                        return true;
                    }
                    // Opaque URIs such as "mailto:x" have no query part, and Android's
                    // getQueryParameter throws on them, so they are rejected first.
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
            // The second rule is tried only when the first rule fails. It has the same scheme and
            // query requirements but a different host and path.
            add(new UriFilterItem() {

                private List<String> queryFilters = new ArrayList<String>() {
                    {
                        add("hybrid_nd");
                    }
                };

                @Override
                public boolean schemeFilter(String scheme) {
                    if (scheme == null) {
                        return true;
                    }
                    if (scheme.equals("https") || scheme.equals("http")) {
                        return true;
                    }
                    return false;
                }

                @Override
                public boolean hostFilter(String host) {
                    if (host == null) {
                        return true;
                    }
                    return host.equals("market.m.shop.example") || host.equals("market.wapa.shop.example");
                }

                @Override
                public boolean pathFilter(String path) {
                    if (path == null) {
                        return true;
                    }
                    // The path must equal this full string exactly. A trailing slash or any extra
                    // segment fails.
                    return path.equals("/app/tb-source-app/video-fullpage/pages/index2");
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
        boolean result = false;

        // When getUriCompat returns null, URI matching is skipped and result stays false, unless a
        // component rule sets it.
        Uri uri = getUriCompat(intent.getData());
        if (uri != null) {
            if (!uriFilterItems.isEmpty()) {
                String scheme = uri.getScheme();
                String host = uri.getHost();
                String path = uri.getPath();
                Iterator<UriFilterItem> iterator = uriFilterItems.iterator();
                while (iterator.hasNext()) {
                    UriFilterItem item = iterator.next();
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

        // A non-empty component list would replace the URI verdict. Because the list is empty, the
        // URI result is returned as is.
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
