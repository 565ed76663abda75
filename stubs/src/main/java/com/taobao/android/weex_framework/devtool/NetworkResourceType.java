// Stand-in for the Weex 2 framework's dev tools: what kind of resource a request fetches.
package com.taobao.android.weex_framework.devtool;

public enum NetworkResourceType {
    Fetch
}
