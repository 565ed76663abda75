/*
 * Decides whether this node takes a navigation Intent. The Intent's URI is tried against the URI
 * filter items, then its component against the component filter items, and any one item passing is
 * enough. The single URI item accepts an http, https or scheme-less URI with any host and path, as
 * long as the query has a tmg_container parameter. The component list starts empty, so an Intent
 * without such a URI gets false.
 */
package com.taobao.android.tmgcontainer.router;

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

public class TMGNavProcessorNode extends NavProcessorNode {
    public TMGNavProcessorNode(NavProcessor navProcessor) {
        super(navProcessor);
    }

    @Override
    public boolean filter(Intent intent, NavContext navContext) {


        //UriFilter
        Uri uri = getUriCompat(intent.getData());
        // Skipped when getUriCompat yields null, which leaves only the component check.
        if (uri != null && !uriFilterItems.isEmpty()) {

            //这里先简单做了一个，只要这里任何一个UriFilter匹配了都算匹配了
            //具体需求尽可能细化，这样可以容易做校验
            String scheme = uri.getScheme();
            String host = uri.getHost();
            String path = uri.getPath();

            for (UriFilterItem uriFilterItem : uriFilterItems) {

                // && stops at the first failing test, so queryFilter runs only after scheme, host
                // and path pass. For example, an ftp URI that carries tmg_container is still
                // rejected.
                if (uriFilterItem.schemeFilter(scheme) && uriFilterItem.hostFilter(host) && uriFilterItem.pathFilter(path) && uriFilterItem.queryFilter(uri)) {
                    return true;
                }
            }
        }


        //Component filter
        ComponentName componentName = intent.getComponent();
        // componentFilterItems is created empty and nothing is added here, so this block is not
        // entered in this class.
        if (componentName != null && !componentFilterItems.isEmpty()) {

            String packageName = componentName.getPackageName();
            String className = componentName.getClassName();

            //这里先简单做了一个，只要这里任何一个ComponentFilter匹配了都算匹配了
            //具体需求尽可能细化，这样可以容易做校验
            for (ComponentFilterItem componentFilterItem : componentFilterItems) {

                if (componentFilterItem.packageNameFilter(packageName) && componentFilterItem.classNameFilter(className)) {

                    return true;
                }
            }
        }

        // Reached when neither list produced a matching item.
        return false;
    }

    /**
     * Holds one anonymous item, built in an instance initializer when the node is constructed.
     */
    private final List<UriFilterItem> uriFilterItems = new ArrayList<UriFilterItem>() {{

        add(new UriFilterItem() {
            // Keys for the query check; a URI passes if any one of them is present.
            private List<String> queryFilters = new ArrayList<String>() {{
                /*
                 * 增加query参数 tmg_container=xx
                 * 即任意带有 tmg_container query Params 的路由都会匹配
                 */
                add("tmg_container");
            }};

            // Any other scheme, such as content or file, fails the whole item.
            @Override
            public boolean schemeFilter(String scheme) {

                //这里做了简化，一般称这种过滤为白名单
                //简化：这里只处理http和https（scheme为空时也放行）
                if (scheme == null || scheme.equals("https") || scheme.equals("http")) {

                    return true;
                }

                return false;
            }

            @Override
            public boolean hostFilter(String host) {
                return true;
            }

            @Override
            public boolean queryFilter(Uri uri) {

                // An empty key list would accept every URI. This list has one key, so the check
                // below always runs.
                if (queryFilters.size() == 0) {
                    return true;
                }

                // Android's Uri.getQueryParameter throws UnsupportedOperationException for opaque
                // URIs such as mailto: ones, so they are refused before any lookup.
                if (uri.isOpaque()) {
                    return false;
                }

                //简化: 这里只要包括了规定的infoParams的其中一个就算是匹配了
                boolean infoParamsMatch = false;
                for (String key : queryFilters) {
                    // A parameter that is present with an empty value gives an empty string, not
                    // null, and still counts as a match.
                    String value = uri.getQueryParameter(key);
                    if (value != null) {

                        infoParamsMatch = true;
                        break;
                    }
                }
                if (!infoParamsMatch) {
                    return false;
                }
                return true;
            }

            @Override
            public boolean pathFilter(String path) {
                return true;
            }
        });
    }};

    /**
     * Left empty, so only URIs can match.
     */
    private final List<ComponentFilterItem> componentFilterItems = new ArrayList<ComponentFilterItem>() {
    };
}
