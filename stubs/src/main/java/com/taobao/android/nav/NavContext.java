// Stand-in for the Nav SDK: what one navigation carries through the processor chain (the context it starts from).
package com.taobao.android.nav;

import android.content.Context;

public class NavContext {
    private final Context context;

    public NavContext(Context context) {
        this.context = context;
    }

    public Context getContext() {
        return context;
    }
}
