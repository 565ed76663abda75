// Stand-in for the Orange remote-config SDK: group update callback.
package com.taobao.orange;

import java.util.Map;

public interface OConfigListener {
    void onConfigUpdate(String group, Map<String, String> args);
}
