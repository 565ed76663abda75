/*
 * Decides whether this node takes a navigation Intent by trying its URI, then its component,
 * against the node's filter lists, with any single passing item enough. The single URI item passes
 * every scheme, host and path, and its query key list is empty. So filter returns true for each
 * Intent whose getUriCompat result is non-null. The component list is empty, so every other Intent
 * gets false.
 */
package com.taobao.android.tschedule.trigger.nav;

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

public class TScheduleAfterNavProcessorNode extends NavProcessorNode {
    public TScheduleAfterNavProcessorNode(NavProcessor navProcessor) {
        super(navProcessor);
    }

    @Override
    public boolean filter(Intent intent, NavContext navContext) {

        //UriFilter
        Uri uri = getUriCompat(intent.getData());
        // The only place a true result can come from, because the component list below stays
        // empty.
        if (uri != null && !uriFilterItems.isEmpty()) {

            //这里先简单做了一个，只要这里任何一个UriFilter匹配了都算匹配了
            //具体需求尽可能细化，这样可以容易做校验
            String scheme = uri.getScheme();
            String host = uri.getHost();
            String path = uri.getPath();

            // The loop stops at the first item whose four checks all pass. Here there is one item,
            // and it always passes.
            for (UriFilterItem uriFilterItem : uriFilterItems) {

                if (uriFilterItem.schemeFilter(scheme) && uriFilterItem.hostFilter(host) && uriFilterItem.pathFilter(path) && uriFilterItem.queryFilter(uri)) {
                    return true;
                }
            }
        }


        //Component filter
        ComponentName componentName = intent.getComponent();
        // Never entered, because componentFilterItems has no entries.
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

        // Returned only when getUriCompat produced null.
        return false;
    }

    /**
     * One anonymous item added in an instance initializer. Its four checks decide the node's
     * result for any Intent with a URI.
     */
    private final List<UriFilterItem> uriFilterItems = new ArrayList<UriFilterItem>() {{

        add(new UriFilterItem() {
            // Empty, so queryFilter returns true before it checks opacity or reads any parameter.
            private List<String> queryFilters = new ArrayList<String>() {{
            }};

            @Override
            public boolean schemeFilter(String scheme) {



                return true;
            }

            @Override
            public boolean hostFilter(String host) {
                return true;
            }

            @Override
            public boolean queryFilter(Uri uri) {

                // With no keys, the URI is accepted without calling getQueryParameter. That call
                // would throw for opaque URIs.
                if (queryFilters.size() == 0) {
                    return true;
                }

                // Unreachable while the key list is empty. If keys are added, this check keeps
                // opaque URIs away from getQueryParameter, which throws
                // UnsupportedOperationException on them.
                if (uri.isOpaque()) {
                    return false;
                }

                //简化: 这里只要包括了规定的infoParams的其中一个就算是匹配了
                boolean infoParamsMatch = false;
                // Once keys exist, one present key is enough. A present key with an empty value
                // also counts, since it is not null.
                for (String key : queryFilters) {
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

            // Path is ignored, like scheme and host.
            @Override
            public boolean pathFilter(String path) {
                return true;
            }
        });
    }};

    /**
     * Created empty, so component matching never applies.
     */
    private final List<ComponentFilterItem> componentFilterItems = new ArrayList<ComponentFilterItem>() {
    };
}
