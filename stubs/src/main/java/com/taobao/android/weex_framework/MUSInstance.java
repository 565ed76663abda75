// Stand-in for the Weex (MUS) framework: one page as the navigation adapter sees it.
package com.taobao.android.weex_framework;

import android.content.Context;

public interface MUSInstance {
    Context getUIContext();
}
