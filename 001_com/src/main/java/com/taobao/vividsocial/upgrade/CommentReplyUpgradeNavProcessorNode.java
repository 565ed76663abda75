/*
 * Decides whether a navigation Intent should be claimed by this node, testing its URI against one
 * filter item and its component against a component filter list that is built empty. filter tries
 * the URI first and the components second, returning true on the first item whose checks all pass.
 * The single URI item accepts two hosts but one exact path, and declares no query parameter names,
 * so scheme, host and path alone decide a URI match.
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

//全屏回复
public class CommentReplyUpgradeNavProcessorNode extends NavProcessorNode {


    /**
     * Final and filled once in the constructor; filter walks it in insertion order.
     */
    public final List<UriFilterItem> uriFilterItems;
    public final List<ComponentFilterItem> componentFilterItems;

    public CommentReplyUpgradeNavProcessorNode(NavProcessor navProcessor) {
        super(navProcessor);
        // Double-brace initialization: the anonymous subclass's instance initializer adds the
        // single filter item.
        uriFilterItems = new ArrayList<UriFilterItem>() {
            {
                add(new UriFilterItem() {
                    // Empty, so queryFilter returns true at its first check whatever the query
                    // string holds.
                    public List<String> queryFilters = new ArrayList<String>() {
                    };

                    @Override
                    public boolean schemeFilter(String s) {
                        // A null scheme passes, so a URI lacking one is decided by host and path;
                        // otherwise only the three listed schemes pass.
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
                        } else if (s.equals("/comment/commentReply.htm")) {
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
                            // Guards getQueryParameter, which throws on opaque URIs; only reached
                            // once query names are added to the list.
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
        // Empty as built, so the component loop in filter finds no match.
        componentFilterItems = new ArrayList<ComponentFilterItem>() {
        };
    }

    @Override
    public boolean filter(Intent intent, NavContext navContext) {
        Uri uri = getUriCompat(intent.getData());
        if (uri != null && !uriFilterItems.isEmpty()) {
            String scheme = uri.getScheme();
            String host = uri.getHost();
            String path = uri.getPath();
            for (UriFilterItem uriFilterItem : uriFilterItems) {
                // Checks short-circuit in scheme, host, path, query order; e.g. an https URI on
                // the second host with the reply path returns true, and the same URI with an ftp
                // scheme stops at the first check.
                if (uriFilterItem.schemeFilter(scheme) && uriFilterItem.hostFilter(host) && uriFilterItem.pathFilter(path) && uriFilterItem.queryFilter(uri)) {
                    return true;
                }
            }
        }
        // Reached only when the URI is null or no URI item accepted it; skipped too when the
        // Intent names no explicit component.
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
