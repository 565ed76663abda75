// Stand-in for the real-person verification (RP) SDK's bridge handler: turns the result broadcast
// of a verification (extras "status", "code", "msg") into the page's JSON answer; a broadcast
// without a status answers as cancelled (-1), since no verification runs here.
package sdk.security.internal.rp.jsbridge.handler;

import android.content.Intent;

import com.alibaba.ariver.engine.api.bridge.extension.BridgeCallback;
import com.alibaba.fastjson.JSONObject;

public class BridgeCallHandler {
    public void handle(Intent intent, BridgeCallback callback) {
        if (callback == null) {
            return;
        }
        JSONObject result = new JSONObject();
        result.put("status", intent == null ? -1 : intent.getIntExtra("status", -1));
        String code = intent == null ? null : intent.getStringExtra("code");
        result.put("code", code == null ? "-1" : code);
        String msg = intent == null ? null : intent.getStringExtra("msg");
        result.put("msg", msg == null ? "cancelled" : msg);
        callback.sendJSONResponse(result);
    }
}
