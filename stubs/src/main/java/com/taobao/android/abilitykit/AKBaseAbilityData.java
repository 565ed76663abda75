// Stand-in for the AbilityKit engine: the parameters of one ability call (a JSON object).
package com.taobao.android.abilitykit;

import com.alibaba.fastjson.JSONObject;

public class AKBaseAbilityData {
    private final JSONObject params;

    public AKBaseAbilityData(JSONObject params) {
        this.params = params == null ? new JSONObject() : params;
    }

    public String getString(String key) {
        return params.getString(key);
    }
}
