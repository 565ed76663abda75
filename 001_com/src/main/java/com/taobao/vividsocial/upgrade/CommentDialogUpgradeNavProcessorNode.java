/*
 * Decides whether a navigation Intent should be claimed by this node, testing its URI against one
 * filter item and its component against a component filter list that is built empty. filter tries
 * the URI first and the components second, returning true on the first item whose checks all pass.
 * The single URI item declares no query parameter names, so scheme, host and one exact path alone
 * decide a URI match.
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

//弹框
public class CommentDialogUpgradeNavProcessorNode extends NavProcessorNode {

    public final List<UriFilterItem> uriFilterItems;
    public final List<ComponentFilterItem> componentFilterItems;

    public CommentDialogUpgradeNavProcessorNode(NavProcessor navProcessor) {
        super(navProcessor);
        // Holds one item, accepting a single host and a single exact path; double-brace
        // initialization adds it when the list is created.
        uriFilterItems = new ArrayList<UriFilterItem>() {
            {
                add(new UriFilterItem() {
                    // Empty, so queryFilter passes every URI at its first check.
                    public List<String> queryFilters = new ArrayList<String>() {
                    };

                    @Override
                    public boolean schemeFilter(String s) {
                        // A null scheme, host or path each counts as a pass, so a URI missing a
                        // part is decided by the remaining filters.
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
                        } else if (s.equals("/comment/poplist.htm")) {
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
                // Checks short-circuit in scheme, host, path, query order; for example an http URI
                // on the accepted host with the listed path returns true, while the same URI on
                // any other host stops at the host check.
                if (uriFilterItem.schemeFilter(scheme) && uriFilterItem.hostFilter(host) && uriFilterItem.pathFilter(path) && uriFilterItem.queryFilter(uri)) {
                    return true;
                }
            }
        }
        // Reached only when the URI is null or was rejected; an Intent with no explicit component
        // skips this branch as well.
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
        // No URI or component item accepted the Intent.
        return false;
    }
}
