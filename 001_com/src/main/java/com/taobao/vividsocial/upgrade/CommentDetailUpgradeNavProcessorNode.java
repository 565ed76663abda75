/*
 * Decides whether a navigation Intent should be claimed by this node, by testing its URI against
 * two filter items and its component against a component filter list. The constructor fills both
 * lists once; filter then walks the URI items and, failing those, the component items, returning
 * true on the first item whose checks all pass. The two URI items accept the same schemes but
 * differ in exact path and in the hosts they accept. Neither declares query parameter names and
 * the component list is built empty, so as built only scheme, host and path decide the result.
 */
package com.taobao.vividsocial.upgrade;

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

//评论详情页
public class CommentDetailUpgradeNavProcessorNode extends NavProcessorNode {

    /**
     * Final and filled in the constructor; filter reads it in insertion order, so earlier items
     * are tried first.
     */
    public final List<UriFilterItem> uriFilterItems;
    public final List<ComponentFilterItem> componentFilterItems;

    public CommentDetailUpgradeNavProcessorNode(NavProcessor navProcessor) {
        super(navProcessor);
        // Double-brace initialization: an anonymous ArrayList subclass whose instance initializer
        // adds the filter items.
        uriFilterItems = new ArrayList<UriFilterItem>() {
            {
                add(new UriFilterItem() {
                    // Left empty, so queryFilter below returns true at its first check and any
                    // query string is accepted.
                    public List<String> queryFilters = new ArrayList<String>() {
                    };

                    @Override
                    public boolean schemeFilter(String s) {
                        // A null scheme passes, so a URI without a scheme is judged by the other
                        // filters alone; otherwise only the three listed schemes pass.
                        if (s == null) {
                            return true;
                        } else if (s.equals("https") || s.equals("http") || s.equals("taobao")) {
                            return true;
                        } else {
                            return false;
                        }
                    }

                    @Override
                    public boolean pathFilter(String s) {
                        // The match is exact and case-sensitive, so a trailing slash or different
                        // casing fails; a null path passes, as with the scheme.
                        if (s == null) {
                            return true;
                        } else if (s.equals("/comment/comment_detail.htm")) {
                            return true;
                        } else {
                            return false;
                        }
                    }

                    @Override
                    public boolean hostFilter(String s) {
                        if (s == null) {
                            return true;
                        } else if (s.equals("h5.m.taobao.com")) {
                            return true;
                        } else {
                            return false;
                        }
                    }

                    @Override
                    public boolean queryFilter(Uri uri) {
                        // With no names listed every URI passes; otherwise an opaque URI fails
                        // before getQueryParameter is called, since that call throws on opaque
                        // URIs, and a hierarchical URI passes if any listed parameter is present.
                        if (queryFilters.size() == 0) {
                            return true;
                        } else {
                            if (uri.isOpaque()) {
                                return false;
                            } else {
                                for (String queryParameterName : queryFilters) {
                                    if (uri.getQueryParameter(queryParameterName) != null) {
                                        return true;
                                    }
                                }
                                return false;
                            }
                        }
                    }
                });

                // Second item: same schemes, but its own exact path and a second accepted host; a
                // URI is claimed if either item accepts it.
                add(new UriFilterItem() {
                    public List<String> queryFilters = new ArrayList<String>() {
                    };

                    @Override
                    public boolean schemeFilter(String s) {
                        if (s == null) {
                            return true;
                        } else if (s.equals("https") || s.equals("http") || s.equals("taobao")) {
                            return true;
                        } else {
                            return false;
                        }
                    }

                    @Override
                    public boolean pathFilter(String s) {
                        if (s == null) {
                            return true;
                        } else if (s.equals("/comment/detail.htm")) {
                            return true;
                        } else {
                            return false;
                        }
                    }

                    @Override
                    public boolean hostFilter(String s) {
                        if (s == null) {
                            return true;
                        } else if (s.equals("h5.m.taobao.com") || s.equals("wapp.m.taobao.com")) {
                            return true;
                        } else {
                            return false;
                        }
                    }

                    @Override
                    public boolean queryFilter(Uri uri) {
                        if (queryFilters.size() == 0) {
                            return true;
                        } else {
                            if (uri.isOpaque()) {
                                return false;
                            } else {
                                for (String queryParameterName : queryFilters) {
                                    if (uri.getQueryParameter(queryParameterName) != null) {
                                        return true;
                                    }
                                }
                                return false;
                            }
                        }
                    }
                });


            }
        };
        // Empty as built, so the component loop in filter finds no match for this node.
        componentFilterItems = new ArrayList<ComponentFilterItem>() {
        };
    }

    @Override
    public boolean filter(Intent intent, NavContext navContext) {
        // The URI is whatever getUriCompat gives for the Intent's data; the URI branch is skipped
        // when that is null or no items exist.
        Uri uri = getUriCompat(intent.getData());
        if (uri != null && !uriFilterItems.isEmpty()) {
            String scheme = uri.getScheme();
            String host = uri.getHost();
            String path = uri.getPath();
            for (UriFilterItem uriFilterItem : uriFilterItems) {
                // Checks short-circuit in scheme, host, path, query order. Example: an https URI
                // on the second host with the first item's path fails both items, because the
                // first item rejects the host and the second rejects the path.
                if (uriFilterItem.schemeFilter(scheme) && uriFilterItem.hostFilter(host) && uriFilterItem.pathFilter(path) && uriFilterItem.queryFilter(uri)) {
                    return true;
                }
            }
        }
        // Reached when the URI is null or no URI item matched; an Intent without an explicit
        // component skips this branch too.
        ComponentName componentName = intent.getComponent();
        if (componentName != null && !componentFilterItems.isEmpty()) {
            String packageName = componentName.getPackageName();
            String className = componentName.getClassName();
            for (ComponentFilterItem componentFilterItem : componentFilterItems) {
                if (componentFilterItem.packageNameFilter(packageName) && componentFilterItem.classNameFilter(className)) {
                    return true;
                }
            }
        }

        // Neither a URI item nor a component item accepted the Intent.
        return false;
    }

}
