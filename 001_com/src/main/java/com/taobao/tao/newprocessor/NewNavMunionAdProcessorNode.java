/*
 * Claims a navigation Intent when its data URI carries any of a fixed set of query keys. The
 * scheme, host and path checks of the single URI item always pass, so filter() effectively asks
 * whether at least one listed key appears in the query. The component fallback list is empty as
 * built, so every other Intent is rejected.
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

public class NewNavMunionAdProcessorNode extends NavProcessorNode {


    /**
     * One item that accepts any scheme, host and path, null or not.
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

                public List<String> queryFilters = new ArrayList<String>() {
                    {
                        add("e");
                        add("type");
                        add("tkFlag");
                        add("tk_cps_ut");
                        add("_cps9");
                        add("eurl");
                        add("etype");
                        add("eadt");
                        add("clickid");
                        add("ali_trackid");
                        add("acttype");
                        add("o2o");
                        add("epid");
                        add("eads");
                        add("tk_cps_param");
                        add("o2oclickid");
                    }
                };
                @Override
                public boolean queryFilter(Uri uri) {
                    if(queryFilters.size() == 0) {
                        return true;
                    }
                    // getQueryParameter throws on opaque URIs such as "tel:123", so these URIs
                    // return false here instead of reaching the loop.
                    if (uri.isOpaque()) {
                        return false;
                    }
                    // Checks key presence only: an empty value such as "?e=" still counts, because
                    // getQueryParameter returns "" rather than null.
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

    public NewNavMunionAdProcessorNode(NavProcessor navProcessor) {
        super(navProcessor);
    }

    @Override
    public boolean filter(Intent intent, NavContext context) {
        Uri uri = getUriCompat(intent.getData());
        // The first item whose four checks all pass returns true. queryFilter is evaluated last
        // and only if the other three pass.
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
        // Both the package and the class check must pass. As built, the list is empty, so this
        // branch is skipped.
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
