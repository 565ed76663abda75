/*
 * Claims a navigation Intent whose data URI points at host "short.store.example" with path
 * "/n/im/biz/order", under any scheme. filter() tests the single URI item, whose empty key list
 * makes the query irrelevant. If that fails, it tries the component list, which is empty as built,
 * so the result is then false.
 */
package com.taobao.tao.relation;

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

public class NavRelationDaifuUrlProcessorNode extends NavProcessorNode {


    /**
     * A null host or path passes its check rather than failing it, so a URI missing one of these
     * parts is judged on the other alone.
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
                    if(host == null) {
                        return true;
                    }
                    return host.equals("short.store.example");
                }

                @Override
                public boolean pathFilter(String path) {
                    if(path == null) {
                        return true;
                    }
                    // A trailing slash breaks the match: "/n/im/biz/order/" is rejected.
                    return path.equals("/n/im/biz/order");
                }

                // The list is empty, so queryFilter returns true before it touches the URI. Any
                // query, or none, is accepted.
                public List<String> queryFilters = new ArrayList<String>() {
                };
                @Override
                public boolean queryFilter(Uri uri) {
                    if(queryFilters.size() == 0) {
                        return true;
                    }
                    if (uri.isOpaque()) {
                        return false;
                    }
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

    public NavRelationDaifuUrlProcessorNode(NavProcessor navProcessor) {
        super(navProcessor);
    }

    @Override
    public boolean filter(Intent intent, NavContext context) {
        Uri uri = getUriCompat(intent.getData());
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
        // Both the package and the class check are required. The list is empty, so control reaches
        // the final false.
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
