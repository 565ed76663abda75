// Stand-in for the mini-app (Ariver) engine's bridge: the callback through which a native bridge
// handler answers the page's call with a JSON result.
package com.alibaba.ariver.engine.api.bridge.extension;

import com.alibaba.fastjson.JSONObject;

public interface BridgeCallback {
    void sendJSONResponse(JSONObject response);
}
