// Stand-in for the Weex 2 page renderer: legacy page calls: global events to the page.
package com.taobao.android.weex.ext;

public interface WeexInstanceLegacyExt {
    void fireGlobalEvent(String event, Object data);
}
