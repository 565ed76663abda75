// Stand-in for the maker's common service library: a named service lookup with a context.
package com.alibaba.android.common;

import android.content.Context;

public interface ServiceProxy {
    Context getApplicationContext();

    void setApplicationContext(Context context);

    ServiceProxy getParent();

    Object getService(String serviceName);
}
