// Stand-in for the Weex 2 page renderer: one running page.
package com.taobao.android.weex;

import android.content.Context;

public interface WeexInstance {
    Context getContext();

    String getBundleUrl();
}
