/*
 * Decides whether a navigation Intent belongs to this node by testing its data URI against eight
 * fixed URI filter items and then its component against a component filter list. filter is the
 * entry point: it reads scheme, host and path once, asks each item in list order whether all four
 * of its checks pass, and returns true at the first item that does. Each item accepts any scheme,
 * compares host and path by exact string equality, and lets a null host or path pass. The
 * component list is created empty here, so only the URI items can produce a match.
 */
package com.taobao.allspark;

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

public class GuangGuangNavProcessorNode extends NavProcessorNode {
    /**
     * Double-brace initialization adds the eight items once per node instance, in this order;
     * since any single match returns true, the order only decides which item short-circuits first.
     */
    public final List<UriFilterItem> uriFilterItems = new ArrayList<UriFilterItem>() {
        {
            add(new UriFilterItem() {
                // Left empty, so queryFilter returns true before any parameter lookup; adding key
                // names here would make this item require at least one of them in the URI and
                // would reject opaque URIs.
                public List<String> queryFilters = new ArrayList<String>() {
                };

                @Override
                public boolean schemeFilter(String schemeName) {
                    return true;
                }

                @Override
                public boolean hostFilter(String host) {
                    // A URI with no host passes this check, leaving the decision to the path
                    // check.
                    if (host == null) {
                        return true;
                    }
                    // String.equals is exact and case-sensitive, so another subdomain or different
                    // letter case fails.
                    return host.equals("h5.m.taobao.com");
                }

                @Override
                public boolean pathFilter(String path) {
                    if (path == null) {
                        return true;
                    }
                    return path.equals("/tnode/index.htm") || path.equals("/tnode/index.html");
                }

                @Override
                public boolean queryFilter(Uri uri) {
                    // With no keys configured this returns true for every URI, so the opaque check
                    // below is never reached.
                    if (queryFilters.size() == 0) {
                        return true;
                    }
                    // Android's Uri throws on getQueryParameter for opaque URIs, so this guard
                    // must come before the loop.
                    if (uri.isOpaque()) {
                        return false;
                    }

                    // One listed key being present is enough; its value is only tested for null,
                    // never compared.
                    for (String k : queryFilters) {
                        String v = uri.getQueryParameter(k);
                        if (v != null) {
                            return true;
                        }
                    }
                    return false;
                }

            });
            // Same checks as the first item, but for a single path shared by two market hosts;
            // either host with that exact path matches.
            add(new UriFilterItem() {
                public List<String> queryFilters = new ArrayList<String>() {
                };

                @Override
                public boolean schemeFilter(String schemeName) {
                    return true;
                }

                @Override
                public boolean hostFilter(String host) {
                    if (host == null) {
                        return true;
                    }
                    return host.equals("market.m.taobao.com") || host.equals("market.wapa.taobao.com");
                }

                @Override
                public boolean pathFilter(String path) {
                    if (path == null) {
                        return true;
                    }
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

                    for (String k : queryFilters) {
                        String v = uri.getQueryParameter(k);
                        if (v != null) {
                            return true;
                        }
                    }
                    return false;
                }

            });
            // Accepts the same two market hosts as the previous item, paired with a different
            // exact path.
            add(new UriFilterItem() {
                public List<String> queryFilters = new ArrayList<String>() {
                };

                @Override
                public boolean schemeFilter(String schemeName) {
                    return true;
                }

                @Override
                public boolean hostFilter(String host) {
                    if (host == null) {
                        return true;
                    }
                    return host.equals("market.m.taobao.com") || host.equals("market.wapa.taobao.com");
                }

                @Override
                public boolean pathFilter(String path) {
                    if (path == null) {
                        return true;
                    }
                    return path.equals("/app/mtb/personal-homepage/pages/index/index.html");
                }

                @Override
                public boolean queryFilter(Uri uri) {
                    if (queryFilters.size() == 0) {
                        return true;
                    }
                    if (uri.isOpaque()) {
                        return false;
                    }

                    for (String k : queryFilters) {
                        String v = uri.getQueryParameter(k);
                        if (v != null) {
                            return true;
                        }
                    }
                    return false;
                }

            });
            // Matches a single host with a single exact path.
            add(new UriFilterItem() {
                public List<String> queryFilters = new ArrayList<String>() {
                };

                @Override
                public boolean schemeFilter(String schemeName) {
                    return true;
                }

                @Override
                public boolean hostFilter(String host) {
                    if (host == null) {
                        return true;
                    }
                    return host.equals("tesi.m.taobao.com");
                }

                @Override
                public boolean pathFilter(String path) {
                    if (path == null) {
                        return true;
                    }
                    return path.equals("/app/mtb/daren-page-esr/pages/index/index.html");
                }

                @Override
                public boolean queryFilter(Uri uri) {
                    if (queryFilters.size() == 0) {
                        return true;
                    }
                    if (uri.isOpaque()) {
                        return false;
                    }

                    for (String k : queryFilters) {
                        String v = uri.getQueryParameter(k);
                        if (v != null) {
                            return true;
                        }
                    }
                    return false;
                }

            });
            // Either of two web hosts matches, but only with this one exact path.
            add(new UriFilterItem() {
                public List<String> queryFilters = new ArrayList<String>() {
                };

                @Override
                public boolean schemeFilter(String schemeName) {
                    return true;
                }

                @Override
                public boolean hostFilter(String host) {
                    if (host == null) {
                        return true;
                    }
                    return host.equals("web.wapa.taobao.com") || host.equals("web.m.taobao.com");
                }

                @Override
                public boolean pathFilter(String path) {
                    if (path == null) {
                        return true;
                    }
                    return path.equals("/app/mtb-guang/showcase/transfer");
                }

                @Override
                public boolean queryFilter(Uri uri) {
                    if (queryFilters.size() == 0) {
                        return true;
                    }
                    if (uri.isOpaque()) {
                        return false;
                    }

                    for (String k : queryFilters) {
                        String v = uri.getQueryParameter(k);
                        if (v != null) {
                            return true;
                        }
                    }
                    return false;
                }

            });
            add(new UriFilterItem() {
                public List<String> queryFilters = new ArrayList<String>() {
                };

                @Override
                public boolean schemeFilter(String schemeName) {
                    return true;
                }

                // The only item whose host check always passes: any host, or none, combined with
                // path /guangguang/index.htm matches.
                @Override
                public boolean hostFilter(String host) {
                    return true;
                }

                @Override
                public boolean pathFilter(String path) {
                    if (path == null) {
                        return true;
                    }
                    return path.equals("/guangguang/index.htm");
                }

                @Override
                public boolean queryFilter(Uri uri) {
                    if (queryFilters.size() == 0) {
                        return true;
                    }
                    if (uri.isOpaque()) {
                        return false;
                    }

                    for (String k : queryFilters) {
                        String v = uri.getQueryParameter(k);
                        if (v != null) {
                            return true;
                        }
                    }
                    return false;
                }

            });
            // This item and the next accept the same path, split by host: web.wapa.taobao.com
            // here, web.m.taobao.com in the next.
            add(new UriFilterItem() {
                public List<String> queryFilters = new ArrayList<String>() {
                };

                @Override
                public boolean schemeFilter(String schemeName) {
                    return true;
                }

                @Override
                public boolean hostFilter(String host) {
                    if (host == null) {
                        return true;
                    }
                    return host.equals("web.wapa.taobao.com");
                }

                @Override
                public boolean pathFilter(String path) {
                    if (path == null) {
                        return true;
                    }
                    return path.equals("/app/tnode/web/index");
                }

                @Override
                public boolean queryFilter(Uri uri) {
                    if (queryFilters.size() == 0) {
                        return true;
                    }
                    if (uri.isOpaque()) {
                        return false;
                    }

                    for (String k : queryFilters) {
                        String v = uri.getQueryParameter(k);
                        if (v != null) {
                            return true;
                        }
                    }
                    return false;
                }

            });
            add(new UriFilterItem() {
                public List<String> queryFilters = new ArrayList<String>() {
                };

                @Override
                public boolean schemeFilter(String schemeName) {
                    return true;
                }

                @Override
                public boolean hostFilter(String host) {
                    if (host == null) {
                        return true;
                    }
                    return host.equals("web.m.taobao.com");
                }

                @Override
                public boolean pathFilter(String path) {
                    if (path == null) {
                        return true;
                    }
                    return path.equals("/app/tnode/web/index");
                }

                @Override
                public boolean queryFilter(Uri uri) {
                    if (queryFilters.size() == 0) {
                        return true;
                    }
                    if (uri.isOpaque()) {
                        return false;
                    }

                    for (String k : queryFilters) {
                        String v = uri.getQueryParameter(k);
                        if (v != null) {
                            return true;
                        }
                    }
                    return false;
                }

            });
        }
    };

    /**
     * Created empty, so the component branch of filter is skipped and can never return true.
     */
    public final List<ComponentFilterItem> componentFilterItems = new ArrayList<ComponentFilterItem>() {
    };

    /**
     * Only hands the processor to the superclass; both filter lists are built by the field
     * initializers.
     */
    public GuangGuangNavProcessorNode(NavProcessor navProcessor) {
        super(navProcessor);
    }

    @Override
    public boolean filter(Intent intent, NavContext order) {
        // The data URI passes through getUriCompat before matching; if the result is null, the URI
        // checks are skipped and the component checks run.
        Uri uri = getUriCompat(intent.getData());
        if (uri != null && !uriFilterItems.isEmpty()) {
            // Scheme, host and path are read once and shared by all items; queryFilter takes the
            // whole Uri because it needs parameter lookups.
            String scheme = uri.getScheme();
            String host = uri.getHost();
            String path = uri.getPath();
            for (UriFilterItem uriFilterItem : uriFilterItems) {
                if (uriFilterItem.schemeFilter(scheme) && uriFilterItem.hostFilter(host) && uriFilterItem.pathFilter(path) && uriFilterItem.queryFilter(uri)) {
                    return true;
                }
            }
        }
        // Reached when the URI is null or no URI item matched; an Intent without a component falls
        // straight through to false.
        ComponentName componentName = intent.getComponent();
        if (componentName != null && !componentFilterItems.isEmpty()) {
            String packageName = componentName.getPackageName();
            String className = componentName.getClassName();

            for (ComponentFilterItem componentFilterItem : componentFilterItems) {
                // A component item matches only if both its package and class checks pass.
                if (componentFilterItem.packageNameFilter(packageName) && componentFilterItem.classNameFilter(className)) {
                    return true;
                }
            }
        }
        // Neither a URI item nor a component item matched, so this node does not match the Intent.
        return false;
    }
}
