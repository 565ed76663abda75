// Stand-in for the Weex (MUS) framework: the host's page navigation (push/pop with JSON options).
package com.taobao.android.weex_framework;

import android.content.Context;

public interface IMUSActivityNav {
    boolean push(Context context, MUSInstance instance, String options);

    boolean pop(Context context, MUSInstance instance, String options);
}
