/*
 * A JSONObject of extra reporting parameters, either filled from a Builder under the keys pid,
 * nameSpace, macroArgs and utArgs, or parsed from a JSON string.
 */
package com.pririrex.exposer;

import org.json.JSONException;
import org.json.JSONObject;

public class AdMonitorExtraParams extends JSONObject {

    public AdMonitorExtraParams(Builder builder) {
        try {
            put("pid", builder.pid);
            put("nameSpace", builder.nameSpace);
            put("macroArgs", builder.macroArgs);
            put("utArgs", builder.utArgs);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public AdMonitorExtraParams(String str) throws JSONException {
        super(str);
    }

    public JSONObject getMacroArgs() {
        // Returns null when the key is absent or its value is not a JSON object.
        return optJSONObject("macroArgs");
    }

    public static class Builder {
        public String pid;
        public String nameSpace;
        public JSONObject macroArgs;
        public JSONObject utArgs;

        public Builder utArgs(JSONObject utArgs) {
            this.utArgs = utArgs;
            return this;
        }

        public Builder pid(String pid) {
            this.pid = pid;
            return this;
        }

        public AdMonitorExtraParams build() {
            return new AdMonitorExtraParams(this);
        }
    }
}
