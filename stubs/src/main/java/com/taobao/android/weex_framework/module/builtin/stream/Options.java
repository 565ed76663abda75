// Stand-in for the Weex 2 framework's stream module: the options of one fetch.
package com.taobao.android.weex_framework.module.builtin.stream;

import java.util.HashMap;
import java.util.Map;

public class Options {
    public enum Type { json, jsonp, text }

    private String method;
    private String url;
    private String body;
    private Type type = Type.text;
    private int timeout;
    private final Map<String, String> headers = new HashMap<>();

    public String getMethod() { return method; }
    public String getUrl() { return url; }
    public String getBody() { return body; }
    public Type getType() { return type; }
    public int getTimeout() { return timeout; }
    public Map<String, String> getHeaders() { return headers; }

    public static class Builder {
        private final Options options = new Options();

        public Builder setMethod(String method) { options.method = method; return this; }
        public Builder setUrl(String url) { options.url = url; return this; }
        public Builder setBody(String body) { options.body = body; return this; }
        public Builder setTimeout(int timeout) { options.timeout = timeout; return this; }

        /** "json" or "jsonp"; anything else reads the answer as text. */
        public Builder setType(String type) {
            options.type = "json".equals(type) ? Type.json : "jsonp".equals(type) ? Type.jsonp : Type.text;
            return this;
        }

        public Builder putHeader(String name, String value) {
            if (name != null && value != null) {
                options.headers.put(name, value);
            }
            return this;
        }

        public Options createOptions() { return options; }
    }
}
