/*
 * Claims intents whose URI path contains /wow/a/act and that carry a wh_pid query parameter, with
 * any scheme and host accepted. The component list is empty, so the URI branch alone decides. An
 * intent with no URI, or with one that fails these checks, returns false.
 */
package com.taobao.browser.nav;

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

public class BrowserFragmentProcessorNode extends NavProcessorNode {
public BrowserFragmentProcessorNode(NavProcessor processor) {
  super(processor);
}


public final List<UriFilterItem> uriFilterItems = new ArrayList<UriFilterItem>() {{

     add(new UriFilterItem() {
    public List<String> queryFilters = new ArrayList<String>() {
      {

// This is the only required key, and its value is not inspected, so wh_pid= with an empty value
// still matches.
add("wh_pid");

      }
    };

    @Override
    public boolean schemeFilter(String scheme) {
      return true;
    }

    @Override
    public boolean pathFilter(String path) {
      if(path == null) return true;
      // This is a substring test, not a prefix test, so /x/wow/a/act and /wow/a/activity both
      // match.
      return path.contains("/wow/a/act");
    }

    @Override
    public boolean hostFilter(String host) {
      return true;
    }

    @Override
    public boolean queryFilter(Uri uri) {
      if(queryFilters.size()==0){
        return true;
      }
      // An opaque URI has no readable query, so it fails as soon as any key is required.
      if(uri.isOpaque()){
        return false;
      }
      // Any one listed key being present is enough.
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
      if (item.schemeFilter(scheme) && item.hostFilter(host) && item.pathFilter(path) && item.queryFilter(originalUri)) {
        return true;
      }
    }
  }

  ComponentName componentName = intent.getComponent();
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
