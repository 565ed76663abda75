package com.taobao.android.tb3dspaceprocessor;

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

public class XRNativeProcessorNode extends NavProcessorNode {

    private final List<UriFilterItem> uriFilterItems = new ArrayList<UriFilterItem>() {
        {
            add(new UriFilterItem() {
                // The order of names does not change the result, since any one present parameter
                // is enough.
                private List<String> queryFilters = new ArrayList<String>() {
                    {
                        add("forceinstallt3d");
                        add("installt3d");
                    }
                };

                // An empty filter list accepts every uri; otherwise one listed query parameter must be present.
                @Override
                public boolean queryFilter(Uri uri) {
                    if (queryFilters.size() == 0) {
                        return true;
                    }
                    if (uri.isOpaque()) {
                        // `getQueryParameter` throws on opaque uris, so they are rejected before
                        // the loop.
                        return false;
                    }
                    for (String name : queryFilters) {
                        // Only presence is tested. The value is not inspected, so "installt3d=0"
                        // still matches.
                        if (uri.getQueryParameter(name) != null) {
                            return true;
                        }
                    }
                    return false;
                }

                @Override
                public boolean pathFilter(String path) {
                    return true;
                }

                @Override
                public boolean schemeFilter(String scheme) {
                    return true;
                }

                @Override
                public boolean hostFilter(String host) {
                    return true;
                }
            });
        }
    };

    private final List<ComponentFilterItem> componentFilterItems = new ArrayList<ComponentFilterItem>() {
    };

    public XRNativeProcessorNode(NavProcessor navProcessor) {
        super(navProcessor);
    }

    @Override
    public boolean filter(Intent navIntent, NavContext context) {
        Uri data = getUriCompat(navIntent.getData());
        // Without a data uri this branch is skipped. No parameter can then be checked, and the
        // result is false.
        if (data != null && !uriFilterItems.isEmpty()) {
            String scheme = data.getScheme();
            String host = data.getHost();
            String path = data.getPath();

            for (UriFilterItem item : uriFilterItems) {
                // Scheme, host and path always pass here, so the outcome rests entirely on
                // `queryFilter`.
                if (item.schemeFilter(scheme) &&
                    item.hostFilter(host) &&
                    item.pathFilter(path) &&
                    item.queryFilter(data)) {
                    return true;
                }
            }
        }

        ComponentName componentName = navIntent.getComponent();
        // The component list is empty, so this block is skipped and the method falls through to
        // false.
        if (componentName != null && !componentFilterItems.isEmpty()) {
            String packageName = componentName.getPackageName();
            String className = componentName.getClassName();

            for (ComponentFilterItem item : componentFilterItems) {
                if (item.packageNameFilter(packageName) &&
                    item.classNameFilter(className)) {
                    return true;
                }
            }
        }
        return false;
    }
}
