/*
 * Claims intents that target the browser activity by component, since the URI list is empty and
 * that branch is skipped. The single component item requires package com.taobao.taobao and class
 * com.taobao.browser.BrowserActivity, both compared exactly. So only an explicit intent naming
 * that pair returns true, and one naming another class in the same package is refused.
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

public class BrowserActivityProcessorNode extends NavProcessorNode {
public BrowserActivityProcessorNode(NavProcessor processor) {
  super(processor);
}


public final List<UriFilterItem> uriFilterItems = new ArrayList<UriFilterItem>() {{

  }};

public final List<ComponentFilterItem> componentFilterItems = new ArrayList<ComponentFilterItem>() {{

     add(new ComponentFilterItem() {
    @Override
    public boolean packageNameFilter(String packageName) {
      // A null part counts as a match.
      if(packageName==null) {
        return true;
      }
      return packageName.equals("com.taobao.taobao");
    }

    @Override
    public boolean classNameFilter(String className) {
      if(className==null) {
        return true;
      }
      return className.equals("com.taobao.browser.BrowserActivity");
    }
  });

  }};

@Override
public boolean filter(Intent intent, NavContext context) {
  Uri originalUri = getUriCompat(intent.getData());
  // The URI item list is empty, so this branch does nothing whatever the data URI is.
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

  // An implicit intent has a null component, so it returns false.
  ComponentName componentName = intent.getComponent();
  if (componentName != null && !componentFilterItems.isEmpty()) {
    String packageName = componentName.getPackageName();
    String className = componentName.getClassName();

    for (ComponentFilterItem item : componentFilterItems) {
      // Example: package com.taobao.taobao with class com.taobao.browser.BrowserActivity passes
      // both checks. Changing either string makes this only item fail, and the method returns
      // false.
      if (item.packageNameFilter(packageName) && item.classNameFilter(className)) {
        return true;
      }
    }
  }
  return false;
}
}
