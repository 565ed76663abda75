/*
 * Decides whether a navigation Intent points at the mobile home page. filter turns the Intent's
 * data into a Uri through the inherited getUriCompat and tests it against a single URI pattern. If
 * that pattern fails, filter tests the Intent's explicit component against componentFilterItems,
 * which is empty. Any match returns true; otherwise the result is false.
 */
package com.taobao.performance;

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

public class HomePageNavProcessorNode extends NavProcessorNode {

    /**
     * The only pattern: scheme http or https, host exactly m.taobao.com, path exactly /index.htm.
     * A null scheme, host or path counts as a pass, so a relative URI with path /index.htm alone
     * also matches.
     */
    public final List<UriFilterItem> uriFilterItems = new ArrayList<UriFilterItem>() {
        {
            add(new UriFilterItem() {
                public List<String> queryFilters = new ArrayList<String>() {
                    {
                        // 自定义 QueryParam 组成的白名单，如果该 list 为空，表示不对 queryParam 进行过滤
                    }
                };

                @Override
                public boolean schemeFilter(String scheme) {
                    return scheme == null ? true : (scheme.equals("https") || scheme.equals("http"));
                }

                @Override
                public boolean pathFilter(String path) {
                    return path == null ? true : path.equals("/index.htm");
                }

                @Override
                public boolean hostFilter(String host) {
                    return host == null ? true : host.equals("m.taobao.com");
                }

                @Override
                public boolean queryFilter(Uri uri) {
                    // The whitelist is empty, so every URI passes before the opaque check. That
                    // check matters once names are added, because getQueryParameter throws on
                    // opaque URIs.
                    if (queryFilters.size() == 0) {
                        return true;
                    }

                    if (uri.isOpaque()) {
                        return false;
                    }

                    for (String queryName : queryFilters) {
                        String param = uri.getQueryParameter(queryName);
                        if (param != null) {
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
            // 可以自己定义一些 ComponentFilter
        }
    };

    public HomePageNavProcessorNode(NavProcessor navProcessor) {
        super(navProcessor);
    }

    @Override
    public boolean filter(Intent intent, NavContext context) {
        // A null Uri skips URI matching, leaving only the component check.
        Uri uri = getUriCompat(intent.getData());
        if (uri != null) {
            if (!uriFilterItems.isEmpty()) {
                String scheme = uri.getScheme();
                String host = uri.getHost();
                String path = uri.getPath();

                for (UriFilterItem uriFilterItem : uriFilterItems) {
                    // All four checks must pass. For example, scheme https with host m.taobao.com
                    // but path /index.html fails pathFilter; with no other URI pattern, control
                    // falls through to the component check.
                    if (uriFilterItem.schemeFilter(scheme) && uriFilterItem.hostFilter(host)
                            && uriFilterItem.pathFilter(path) && uriFilterItem.queryFilter(uri)) {
                        return true;
                    }
                }
            }
        }

        // The component list is empty, so this branch cannot turn the result to true.
        ComponentName componentName = intent.getComponent();
        if (componentName != null) {
            if (!componentFilterItems.isEmpty()) {
                String packageName = componentName.getPackageName();
                String className = componentName.getClassName();

                for (ComponentFilterItem componentFilterItem : componentFilterItems) {
                    if (componentFilterItem.packageNameFilter(packageName)
                            && componentFilterItem.classNameFilter(className)) {
                        return true;
                    }
                }
            }
        }
        return false;
    }
}
