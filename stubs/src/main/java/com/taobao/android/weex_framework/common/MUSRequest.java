// Stand-in for the Weex 2 framework: one HTTP request of a module.
package com.taobao.android.weex_framework.common;

import com.taobao.android.weex_framework.devtool.NetworkResourceType;

import java.util.HashMap;
import java.util.Map;

public class MUSRequest {
    public String method;
    public String url;
    public String body;
    public int timeOutMs;
    public RequestContext requestContext;
    public final Map<String, String> params = new HashMap<>();

    public static class RequestContext {
        public final NetworkResourceType type;
        public final int instanceId;

        public RequestContext(NetworkResourceType type, int instanceId) {
            this.type = type;
            this.instanceId = instanceId;
        }
    }
}
