/*
 * Decides whether a navigation Intent points at an order-list page, so that this node can claim
 * it. filter first turns the Intent's data into a Uri through the inherited getUriCompat. It then
 * tests that Uri against each entry of uriFilterItems in list order, and an entry matches only
 * when its scheme, host, path and query checks all pass. If no URI entry matches, filter tests the
 * Intent's explicit component against componentFilterItems. Both lists are filled once per
 * instance by initializer blocks of anonymous subclasses, and nothing in the class changes them
 * afterwards.
 */
package com.taobao.order.downgrade.list;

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
 * The two filter lists are the only state the class holds; the NavProcessor given to the
 * constructor goes straight to the superclass.
 */
public class OrderListNavProcessorNode extends NavProcessorNode {
    /**
     * Holds eight URI patterns, checked in the order they are added. Order only decides which
     * pattern matches first, since every match returns the same true. Each pattern counts a null
     * scheme, host or path as a pass, so a relative URI can match on its path alone: a URI with no
     * scheme or host and path /orderlist.htm passes the second pattern.
     */
    public final List<UriFilterItem> uriFilterItems = new ArrayList<UriFilterItem>() {
        {
            add(new UriFilterItem() {
                // Whitelist of query-parameter names for this pattern. It is empty here, so
                // queryFilter accepts every URI; once a name is added, the URI must carry at least
                // one of the listed parameters.
                public List<String> queryFilters = new ArrayList<String>() {
                    {
                        // 自定义 QueryParam 组成的白名单，如果该 list 为空，表示不对 queryParam 进行过滤
                    }
                };

                @Override
                public boolean schemeFilter(String scheme) {
                    // Accepts only http and https. equals is case-sensitive, so a scheme written
                    // as "HTTPS" fails this check.
                    return scheme == null ? true : (scheme.equals("https") || scheme.equals("http"));
                }

                @Override
                public boolean pathFilter(String path) {
                    // Exact path match, so a trailing slash or an extra segment after
                    // list_bought_items.htm makes this pattern fail.
                    return path == null ? true : path.equals("/trade/itemlist/list_bought_items.htm");
                }

                @Override
                public boolean hostFilter(String host) {
                    // Exact host match, so a subdomain of trade.taobao.com does not pass.
                    return host == null ? true : host.equals("trade.taobao.com");
                }

                @Override
                public boolean queryFilter(Uri uri) {
                    // An empty whitelist returns true before the opaque check, so opaque URIs are
                    // only rejected once names have been added.
                    if (queryFilters.size() == 0) {
                        return true;
                    }

                    // Uri.getQueryParameter throws UnsupportedOperationException on opaque URIs,
                    // so they are rejected here before the loop can reach that call.
                    if (uri.isOpaque()) {
                        return false;
                    }

                    // One present whitelisted parameter is enough. A parameter present without a
                    // value still passes, because getQueryParameter returns an empty string for it
                    // rather than null.
                    for (String queryName : queryFilters) {
                        String param = uri.getQueryParameter(queryName);
                        if (param != null) {
                            return true;
                        }
                    }
                    return false;
                }
            });

            add(new UriFilterItem() {
                public List<String> queryFilters = new ArrayList<String>() {
                    {
                        // 自定义 QueryParam 组成的白名单，如果该 list 为空，表示不对 queryParam 进行过滤
                    }
                };

                @Override
                public boolean schemeFilter(String scheme) {
                    // This pattern also admits the taobao scheme, so a taobao-scheme URI with host
                    // taobao.trade.order and path /orderlist.htm matches, as its http and https
                    // forms do.
                    return scheme == null ? true : (scheme.equals("https") || scheme.equals("taobao") || scheme.equals("http"));
                }

                @Override
                public boolean pathFilter(String path) {
                    return path == null ? true : path.equals("/orderlist.htm");
                }

                @Override
                public boolean hostFilter(String host) {
                    return host == null ? true : host.equals("taobao.trade.order");
                }

                @Override
                public boolean queryFilter(Uri uri) {
                    // The whitelist is empty, so this returns true and the rest of the method is
                    // not reached.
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

            add(new UriFilterItem() {
                public List<String> queryFilters = new ArrayList<String>() {
                    {
                        // 自定义 QueryParam 组成的白名单，如果该 list 为空，表示不对 queryParam 进行过滤
                    }
                };

                @Override
                public boolean schemeFilter(String scheme) {
                    // Third pattern: http or https, host exactly tm.m.taobao.com, path exactly
                    // /list.htm.
                    return scheme == null ? true : (scheme.equals("https") || scheme.equals("http"));
                }

                @Override
                public boolean pathFilter(String path) {
                    return path == null ? true : path.equals("/list.htm");
                }

                @Override
                public boolean hostFilter(String host) {
                    return host == null ? true : host.equals("tm.m.taobao.com");
                }

                @Override
                public boolean queryFilter(Uri uri) {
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

            add(new UriFilterItem() {
                public List<String> queryFilters = new ArrayList<String>() {
                    {
                        // 自定义 QueryParam 组成的白名单，如果该 list 为空，表示不对 queryParam 进行过滤
                    }
                };

                @Override
                public boolean schemeFilter(String scheme) {
                    // Unlike the other patterns, this one admits https and taobao but not http. An
                    // http URI with host go and path /my_orders therefore fails here, and it fails
                    // every later pattern too, because none of them names host go.
                    return scheme == null ? true : (scheme.equals("https") || scheme.equals("taobao"));
                }

                @Override
                public boolean pathFilter(String path) {
                    return path == null ? true : path.equals("/my_orders");
                }

                @Override
                public boolean hostFilter(String host) {
                    return host == null ? true : host.equals("go");
                }

                @Override
                public boolean queryFilter(Uri uri) {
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

            add(new UriFilterItem() {
                public List<String> queryFilters = new ArrayList<String>() {
                    {
                        // 自定义 QueryParam 组成的白名单，如果该 list 为空，表示不对 queryParam 进行过滤
                    }
                };

                @Override
                public boolean schemeFilter(String scheme) {
                    // Fifth pattern: http or https, host h5.m.taobao.com, path /awp/mtb/olist.htm.
                    return scheme == null ? true : (scheme.equals("https") || scheme.equals("http"));
                }

                @Override
                public boolean pathFilter(String path) {
                    return path == null ? true : path.equals("/awp/mtb/olist.htm");
                }

                @Override
                public boolean hostFilter(String host) {
                    return host == null ? true : host.equals("h5.m.taobao.com");
                }

                @Override
                public boolean queryFilter(Uri uri) {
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

            add(new UriFilterItem() {
                public List<String> queryFilters = new ArrayList<String>() {
                    {
                        // 自定义 QueryParam 组成的白名单，如果该 list 为空，表示不对 queryParam 进行过滤
                    }
                };

                @Override
                public boolean schemeFilter(String scheme) {
                    // The sixth and seventh patterns share this scheme set and the path
                    // /mlapp/olist.html. They differ only in host: h5.m.taobao.com here and
                    // h5.wapa.taobao.com in the next pattern.
                    return scheme == null ? true : (scheme.equals("https") || scheme.equals("taobao") || scheme.equals("http"));
                }

                @Override
                public boolean pathFilter(String path) {
                    return path == null ? true : path.equals("/mlapp/olist.html");
                }

                @Override
                public boolean hostFilter(String host) {
                    return host == null ? true : host.equals("h5.m.taobao.com");
                }

                @Override
                public boolean queryFilter(Uri uri) {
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

            add(new UriFilterItem() {
                public List<String> queryFilters = new ArrayList<String>() {
                    {
                        // 自定义 QueryParam 组成的白名单，如果该 list 为空，表示不对 queryParam 进行过滤
                    }
                };

                @Override
                public boolean schemeFilter(String scheme) {
                    return scheme == null ? true : (scheme.equals("https") || scheme.equals("taobao") || scheme.equals("http"));
                }

                @Override
                public boolean pathFilter(String path) {
                    return path == null ? true : path.equals("/mlapp/olist.html");
                }

                @Override
                public boolean hostFilter(String host) {
                    return host == null ? true : host.equals("h5.wapa.taobao.com");
                }

                @Override
                public boolean queryFilter(Uri uri) {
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

            add(new UriFilterItem() {
                public List<String> queryFilters = new ArrayList<String>() {
                    {
                        // 自定义 QueryParam 组成的白名单，如果该 list 为空，表示不对 queryParam 进行过滤
                    }
                };

                @Override
                public boolean schemeFilter(String scheme) {
                    // Last pattern: http or https with host exactly taobao.com and path exactly
                    // /order_search_result.htm; a host such as trade.taobao.com does not pass.
                    return scheme == null ? true : (scheme.equals("https") || scheme.equals("http"));
                }

                @Override
                public boolean pathFilter(String path) {
                    return path == null ? true : path.equals("/order_search_result.htm");
                }

                @Override
                public boolean hostFilter(String host) {
                    return host == null ? true : host.equals("taobao.com");
                }

                @Override
                public boolean queryFilter(Uri uri) {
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

    /**
     * Component patterns, checked only when no URI pattern has matched. The list is empty, so the
     * component branch of filter cannot return true until entries are added.
     */
    public final List<ComponentFilterItem> componentFilterItems = new ArrayList<ComponentFilterItem>() {
        {
            // 可以自己定义一些 ComponentFilter
        }
    };

    public OrderListNavProcessorNode(NavProcessor navProcessor) {
        super(navProcessor);
    }

    @Override
    public boolean filter(Intent intent, NavContext context) {
        // If getUriCompat yields null, URI matching is skipped and only the component check can
        // still match.
        Uri uri = getUriCompat(intent.getData());
        if (uri != null) {
            if (!uriFilterItems.isEmpty()) {
                // The three URI parts are read once, before the loop, and shared by every pattern.
                // queryFilter takes the whole Uri because it looks up parameters on it.
                String scheme = uri.getScheme();
                String host = uri.getHost();
                String path = uri.getPath();

                for (UriFilterItem uriFilterItem : uriFilterItems) {
                    // The && chain stops at the first failing check. For example, scheme https,
                    // host trade.taobao.com and path /trade/itemlist/list_bought_items.htm pass
                    // all four checks of the first pattern, and filter returns true without trying
                    // the rest.
                    if (uriFilterItem.schemeFilter(scheme) && uriFilterItem.hostFilter(host)
                            && uriFilterItem.pathFilter(path) && uriFilterItem.queryFilter(uri)) {
                        return true;
                    }
                }
            }
        }

        // Reached when there is no Uri or no URI pattern matched. An Intent without an explicit
        // component ends with false.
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
        // false means this node does not claim the Intent.
        return false;
    }
}
