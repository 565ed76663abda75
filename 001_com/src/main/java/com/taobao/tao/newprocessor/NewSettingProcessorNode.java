/*
 * Claims navigation Intents whose data URI names one of two settings locations. filter() tests the
 * URI against two items, each requiring an exact, case-sensitive match on scheme, host and path.
 * None of the items has query keys, so query content never matters. Each scheme, host or path
 * check passes when that part is null. The component fallback list is empty as built.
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

public class NewSettingProcessorNode extends NavProcessorNode {


    /**
     * The first item matches host "m.store.example" with either of two settings paths. The second
     * matches host "short.store.example" with path "/x/sz/". Both accept the schemes https, http
     * and taobao.
     */
    public final List<UriFilterItem> uriFilterItems = new ArrayList<UriFilterItem>() {
        {
            add(new UriFilterItem() {

                @Override
                public boolean schemeFilter(String scheme) {
                    // A null part passes rather than fails. For example, the relative URI
                    // "/go/mytaobao/settings" has a null scheme and host but a matching path, so
                    // the item accepts it.
                    if(scheme == null) {
                        return true;
                    }
                    // String.equals is case-sensitive, so "HTTPS" is rejected even though Uri
                    // parsing keeps the scheme as written.
                    return scheme.equals("https")
                            || scheme.equals("http")
                            || scheme.equals("taobao");
                }

                @Override
                public boolean hostFilter(String host) {
                    if(host == null) {
                        return true;
                    }
                    return host.equals("m.store.example");
                }

                @Override
                public boolean pathFilter(String path) {
                    if(path == null) {
                        return true;
                    }
                    // Only an exact path matches: "/go/mytaobao/settings/" with a trailing slash
                    // fails.
                    return path.equals("/go/mytaobao/settings")
                            || path.equals("/go/mytaobaocommonsettings");
                }

                // The list is empty, so queryFilter returns true at once and the query string is
                // ignored.
                public List<String> queryFilters = new ArrayList<String>() {
                };
                @Override
                public boolean queryFilter(Uri uri) {
                    if(queryFilters.size() == 0) {
                        return true;
                    }
                    // Only reached when keys exist. It avoids getQueryParameter, which throws on
                    // opaque URIs.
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
            add(new UriFilterItem() {

                @Override
                public boolean schemeFilter(String scheme) {
                    if(scheme == null) {
                        return true;
                    }
                    return scheme.equals("https")
                            || scheme.equals("http")
                            || scheme.equals("taobao");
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
                    // Unlike the first item's paths, this one needs the trailing slash: "/x/sz"
                    // fails, "/x/sz/" passes.
                    return path.equals("/x/sz/");
                }

                // The list is empty, so any query is accepted.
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

    public NewSettingProcessorNode(NavProcessor navProcessor) {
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
        // The component items would need both package and class to match. The list is empty, so
        // this branch is skipped.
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
