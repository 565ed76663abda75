/*
 * Claims navigation intents aimed at the ask-everyone publish page. The single URI item requires
 * http or https, host h5.m.taobao.com and the exact path /ask-everyone/publish.htm. Its query key
 * list is empty, so any query passes. The component list is empty, so only the URI branch can
 * return true.
 */
package com.taobao.ask.nav;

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

public class AskPublishNavProcessorNode extends NavProcessorNode {
public AskPublishNavProcessorNode(NavProcessor processor) {
  super(processor);
}


public final List<UriFilterItem> uriFilterItems = new ArrayList<UriFilterItem>() {{

     add(new UriFilterItem() {
    public List<String> queryFilters = new ArrayList<String>() {
      {

      }
    };

    @Override
    public boolean schemeFilter(String scheme) {
      // A missing part counts as a match, so a URI with no scheme still passes this check.
      if(scheme == null) return true;
      // The comparison is case-sensitive, so "HTTPS" fails, and the ternary only restates the
      // boolean result of the or.
      return scheme.equals("https") || scheme.equals("http")?true:false;
    }

    @Override
    public boolean pathFilter(String path) {
      if(path == null) return true;
      // The path must match exactly, so a trailing slash or an extra segment such as
      // /ask-everyone/publish.htm/x fails.
      return path.equals("/ask-everyone/publish.htm");
    }

    @Override
    public boolean hostFilter(String host) {
      if(host == null) return true;
      return host.equals("h5.m.taobao.com");
    }

    @Override
    public boolean queryFilter(Uri uri) {
      // The key list is empty, so this returns true for every URI.
      if(queryFilters.size()==0){
        return true;
      }
      if(uri.isOpaque()){
        return false;
      }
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
