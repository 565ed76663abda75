/*
 * Decides whether a navigation intent belongs to this node by testing its data URI against one
 * hard-wired rule: scheme http or https, one of four hosts, and a path containing one of two
 * fragments. filter reads scheme, host and path once and passes them to each UriFilterItem in list
 * order, returning true at the first full match. The component-name check after it runs only when
 * componentFilterItems is non-empty.
 */
package com.taobao.search.musie;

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

public class MUSPagePreprocessorNode extends NavProcessorNode {
    public MUSPagePreprocessorNode(NavProcessor navProcessor) {
        super(navProcessor);
    }

    /**
     * Anonymous ArrayList subclass whose instance initialiser adds the single rule; final fixes
     * only the reference, so any item added later would also be tried by filter.
     */
    public final List<UriFilterItem> uriFilterItems = new ArrayList<UriFilterItem>(){
        {
            add(new UriFilterItem() {
                // Empty, so queryFilter returns true for every URI and the rule rests on scheme,
                // host and path alone.
                public List<String> queryFilters = new ArrayList<String>() {};

                @Override
                public boolean schemeFilter(String scheme) {
                    // A URI without a scheme gives null and is let through rather than rejected;
                    // hostFilter and pathFilter treat null the same way.
                    if (scheme == null) {
                        return true;
                    }
                    return scheme.equals("https") || scheme.equals("http");
                }

                @Override
                public boolean pathFilter(String path) {
                    if (path == null) {
                        return true;
                    }
                    // Substring match, so /x/app/asr-pages/home passes, while /app/asr-pages
                    // without the trailing slash does not.
                    return path.contains("/app/asr-pages/") || path.contains("/search_rec/");
                }

                @Override
                public boolean hostFilter(String host) {
                    if (host == null) {
                        return true;
                    }
                    return host.equals("market.m.shop.example") || host.equals("market.wapa.shop.example")
                            || host.equals("mo.m.shop.example") || host.equals("pre-mo.m.shop.example");
                }

                @Override
                public boolean queryFilter(Uri uri) {
                    if (queryFilters.size() == 0) {
                        return true;
                    }
                    // getQueryParameter throws on opaque URIs, so they are rejected before any key
                    // is read.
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
            });
        }
    };

    public final List<ComponentFilterItem> componentFilterItems = new ArrayList<ComponentFilterItem>(){
        {

        }
    };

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
        // With componentFilterItems empty this block is skipped, so a URI that fails the rule
        // makes filter return false.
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
