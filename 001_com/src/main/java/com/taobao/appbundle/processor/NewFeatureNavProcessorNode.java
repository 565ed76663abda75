/*
 * Decides whether a navigation intent belongs to this node by testing the intent's URI against the
 * URI filter items, then its component against the component filter items. The single URI item
 * accepts any scheme, host and path, and its query key list is empty. So any intent whose data
 * gives a non-null URI from getUriCompat matches. The component list is empty, so the component
 * branch can never match.
 */
package com.taobao.appbundle.processor;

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

public class NewFeatureNavProcessorNode extends NavProcessorNode {
 public NewFeatureNavProcessorNode(NavProcessor processor) {
  super(processor);
}


/**
 * Items are checked in list order, and the first one whose four checks all pass makes filter
 * return true.
 */
public final List<UriFilterItem> uriFilterItems = new ArrayList<UriFilterItem>() {{

     add(new UriFilterItem() {
    public List<String> queryFilters = new ArrayList<String>() {
      {

      }
    };

    @Override
    public boolean schemeFilter(String scheme) {
      return true;
    }

    @Override
    public boolean pathFilter(String path) {
      return true;
    }

    @Override
    public boolean hostFilter(String host) {
      return true;
    }

    @Override
    public boolean queryFilter(Uri uri) {
      // With no keys configured, every URI passes here, including opaque ones such as mailto:x,
      // before isOpaque is checked.
      if(queryFilters.size()==0){
        return true;
      }
      // Uri.getQueryParameter throws on opaque URIs, so once keys exist those URIs are rejected
      // first.
      if(uri.isOpaque()){
        return false;
      }
      // One present key is enough, because the keys are OR-ed.
      for(String queryKey:queryFilters){
        if(uri.getQueryParameter(queryKey)!=null){
          return true;
        }
      }
      return false;
    }
  });

  }};

public final List<ComponentFilterItem> componentFilterItems = new ArrayList<ComponentFilterItem>() {{

  }};

@Override
public boolean filter(Intent intent, NavContext context) {
  Uri originalUri = getUriCompat(intent.getData());
  if (originalUri != null && !uriFilterItems.isEmpty()) {
    String scheme = originalUri.getScheme();
    String host = originalUri.getHost();
    String path = originalUri.getPath();

    for (UriFilterItem item : uriFilterItems) {
      // The && operator short-circuits, so queryFilter runs only after scheme, host and path have
      // all passed.
      if (item.schemeFilter(scheme) && item.hostFilter(host) && item.pathFilter(path) && item.queryFilter(originalUri)) {
        return true;
      }
    }
  }

  ComponentName componentName = intent.getComponent();
  // This runs only when no URI item matched. With the list empty, the block is skipped and the
  // method returns false.
  if (componentName != null && !componentFilterItems.isEmpty()) {
    String packageName = componentName.getPackageName();
    String className = componentName.getClassName();

    for (ComponentFilterItem item : componentFilterItems) {
      if (item.packageNameFilter(packageName) && item.classNameFilter(className)) {
        return true;
      }
    }
  }
  return false;
}
}
