/*
 * Runs a fetch-style HTTP request for a Weex page and reports back through page callbacks.
 * callModuleMethod unpacks an options object and two callbacks, fetch wraps the work in an
 * exception guard, and doFetchInternal validates the options, normalises the method and headers
 * into an Options value and passes a MUSRequest to the HTTP adapter. A StreamHttpListener created
 * per request reports start, headers and byte progress through the progress callback. On finish it
 * hands the response and the headers it captured earlier to a callback that builds the final
 * object with status, ok flag, parsed data and headers.
 */
package com.taobao.android.weex_framework.module.builtin.stream;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONException;
import com.alibaba.fastjson.JSONObject;
import com.taobao.android.weex.WeexAdapterFactory;
import com.taobao.android.weex.WeexCallback;
import com.taobao.android.weex.WeexInstanceImpl;
import com.taobao.android.weex.WeexValue;
import com.taobao.android.weex.module.WeexInnerModule;
import com.taobao.android.weex_framework.MUSEnvironment;
import com.taobao.android.weex_framework.adapter.IMUSHttpAdapter;
import com.taobao.android.weex_framework.common.MUSRequest;
import com.taobao.android.weex_framework.common.MUSResponse;
import com.taobao.android.weex_framework.devtool.NetworkResourceType;
import com.taobao.android.weex_framework.ui.MUSMethod;
import com.taobao.android.weex_framework.util.MUSLog;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class WXStreamModule extends WeexInnerModule {
    private static final String TAG = "WXStreamModule";

    /**
     * Read once at construction; sendRequest asks the factory again if this is null.
     */
    final IMUSHttpAdapter mAdapter;
    public static final String MODULE_NAME = "stream";
    public static final String[] METHODS = new String[]{"fetch"};

    public static final String KEY_USER_AGENT = "user-agent";
    public static final String STATUS = "status";
    public static final String STATUS_TEXT = "statusText";

    public WXStreamModule() {
        this.mAdapter = WeexAdapterFactory.getHttpAdapter();
    }

    /**
     * Only lowercase text can match, which is why readAsString lowercases the header first;
     * "text/html; Charset=GBK" yields "gbk".
     */
    static final Pattern CHARSET_PATTERN = Pattern.compile("charset=([a-z0-9-]+)");


    @Override
    public WeexValue callModuleMethod(final WeexInstanceImpl instanceImpl, final String module, final String method, final WeexValue[] args) throws Exception {
        // Argument 0 is the options, 1 the success callback and 2 the progress callback; a null
        // options object ends in the ERR_INVALID_REQUEST reply.
        fetch(
                getArg(args,0).toJSONObjectOrNull(),
                getCallback(args, 1),
                getCallback(args, 2)
        );
        // Results reach the page only through the callbacks.
        return null;
    }

    @MUSMethod(uiThread = false)
    public void fetch(final JSONObject options, final WeexCallback success, final WeexCallback progress) {
        // Any exception is logged and answered through the success callback, so the page still
        // gets a result if setup fails after the validation above.
        try {
            doFetchInternal(options, success, progress);
        } catch (Throwable e) {
            MUSLog.e(TAG, e);
            if (success != null) {
                Map<String, Object> response = new HashMap<>();
                response.put("ok", false);
                response.put(STATUS_TEXT, "ERR_INVALID_REQUEST");
                success.invoke(response);
            }
        }
    }

    private void doFetchInternal(final JSONObject options, final WeexCallback success, final WeexCallback progress) {
        // Only url is required; without it the page gets ok false and no request is sent.
        if (options == null || options.getString("url") == null) {
            if (success != null) {
                Map<String, Object> response = new HashMap<>();
                response.put("ok", false);
                response.put(STATUS_TEXT, "ERR_INVALID_REQUEST");
                success.invoke(response);
            }
            return;
        }

        String method = options.getString("method");
        String url = options.getString("url");
        JSONObject headers = options.getJSONObject("headers");
        String body = options.getString("body");
        String type = options.getString("type");
        // getIntValue gives 0 when timeout is absent, and that value goes to the request as
        // timeOutMs.
        int timeout = options.getIntValue("timeout");

        if (method != null) {
            // Locale.ROOT keeps upper-casing independent of the device locale, so "post" always
            // becomes "POST".
            method = method.toUpperCase(Locale.ROOT);
        }

        // Any other method, or none, falls back to GET; "options" becomes "OPTIONS", is not
        // listed, and is sent as "GET".
        Options.Builder builder = new Options.Builder()
                .setMethod(("GET".equals(method) || "POST".equals(method) || "PUT".equals(method) || "DELETE".equals(method) || "HEAD".equals(method) || "PATCH".equals(method)) ? method : "GET")
                .setUrl(url)
                .setBody(body)
                .setType(type)
                .setTimeout(timeout);
        // Headers must be added before createOptions so the built Options carries them.
        extractHeaders(headers, builder);
        final Options requestOptions = builder.createOptions();

        sendRequest(requestOptions, new ResponseCallback() {
            @Override
            public void onResponse(MUSResponse response, Map<String, String> headers) {
                if (null != success) {
                    JSONObject responseObj = new JSONObject();
                    //assume that an error occurred when response's status is negative.
                    if (response != null && (!"-1".equals(response.statusCode))) {
                        int statusCode = Integer.parseInt(response.statusCode);
                        responseObj.put(STATUS, statusCode);
                        // Only 2xx counts as ok: 204 gives true, 304 gives false.
                        responseObj.put("ok", statusCode >= 200 && statusCode <= 299);
                        byte [] textBytes=response.originalData;
                        if (textBytes == null) {
                            responseObj.put("data", null);
                        } else {
                            // Content-Type comes from the headers the listener captured; without
                            // headers an empty string is passed and UTF-8 is used.
                            String responseText = readAsString(textBytes,(headers != null) ? getHeader(headers, "Content-Type") : "");
                            try {
                                Object data = parseData(responseText, requestOptions.getType());
                                responseObj.put("data", data);
                            } catch (JSONException e) {
                                MUSLog.e("", e);
                                // A parse failure clears ok even for a 2xx status and replaces
                                // data with an error string.
                                responseObj.put("ok", false);
                                responseObj.put("data", "{'err':'Data parse failed!'}");
                            }
                        }
                        responseObj.put(STATUS_TEXT, Status.getStatusText(response.statusCode));
                    } else {
                        responseObj.put(STATUS, -1);
                        responseObj.put(STATUS_TEXT, "ERR_CONNECT_FAILED");
                    }
                    // Set in both branches; it is null if no headers event arrived before finish.
                    responseObj.put("headers", headers);
                    success.invoke(responseObj);
                }
            }
        }, progress);
    }

    /**
     * json parses the whole text; jsonp parses the text between the first "(" and the last ")", so
     * "cb({"a":1});" gives start 3, end 10 and parses {"a":1}; any other type, including null,
     * returns the text unchanged.
     */
    public Object parseData(String data, Options.Type type) throws JSONException {
        if (type == Options.Type.json) {
            return JSON.parse(data);
        } else if (type == Options.Type.jsonp) {
            if (data == null || data.isEmpty()) {
                return new JSONObject();
            }
            int start = data.indexOf("(") + 1;
            int end = data.lastIndexOf(")");
            // start 0 means no "(" was found; start >= end covers ")" before "(" and empty
            // parentheses, e.g. "cb()" gives start 3, end 3 and an empty object.
            if (start == 0 || start >= end || end <= 0) {
                return new JSONObject();
            }
            data = data.substring(start, end);
            return JSON.parse(data);
        } else {
            return data;
        }
    }

    /**
     * Tries the exact key, then its lowercase form, so "Content-Type" also finds "content-type"
     * but not "CONTENT-TYPE"; a null map or key gives null.
     */
    public static String getHeader(Map<String, String> headers, String key) {
        if (headers == null || key == null) {
            return null;
        }
        if (headers.containsKey(key)) {
            return headers.get(key);
        } else {
            key = key.toLowerCase(Locale.ROOT);
            return headers.get(key);
        }
    }

    public static String readAsString(byte [] data,String contentTypeHeader) {
        String charsetName = "utf-8";
        if (contentTypeHeader != null) {
            Matcher matcher = CHARSET_PATTERN.matcher(contentTypeHeader.toLowerCase(Locale.ROOT));
            if (matcher.find()) {
                charsetName = matcher.group(1);
            }
        }
        try {
            // A charset name Java does not support throws here, and the bytes are then decoded
            // with the platform default charset.
            return new String(data,charsetName);
        } catch (UnsupportedEncodingException e) {
            MUSLog.e("", e);
            return new String(data);
        }
    }

    /**
     * Only the exact lowercase key "user-agent" replaces the agent; a key such as "User-Agent" is
     * copied as an ordinary header.
     */
    private void extractHeaders(JSONObject headers, Options.Builder builder) {
        String userAgent = MUSEnvironment.getConfig("system", "userAgent");
        if (headers != null) {
            Set<String> keys=headers.keySet();
            for (String name:keys) {
                if (name.equals(KEY_USER_AGENT)) {
                    userAgent = headers.getString(name);
                } else {
                    builder.putHeader(name, headers.getString(name));
                }
            }
        }
        // A user-agent header is always put, taken from the page headers or else from the system
        // config.
        builder.putHeader(KEY_USER_AGENT, userAgent);
    }


    private void sendRequest(final Options options, final ResponseCallback callback, final WeexCallback progressCallback) {
        MUSRequest request = new MUSRequest();
        request.method = options.getMethod();
        request.url = options.getUrl();
        request.body = options.getBody();
        request.timeOutMs = options.getTimeout();
        // Instance id -1 is used when the module has no Weex instance.
        request.requestContext = new MUSRequest.RequestContext(NetworkResourceType.Fetch, getWeexInstance() != null ? getWeexInstance().getInstanceId() : -1);

        if (options.getHeaders() != null) {
            // Request headers travel in the request's params map.
            request.params.putAll(options.getHeaders());
        }

        IMUSHttpAdapter adapter = mAdapter;
        // Covers a module built before the factory had an adapter.
        if (adapter == null) {
            adapter = WeexAdapterFactory.getHttpAdapter();
        }
        if (adapter != null) {
            StreamHttpListener listener = new StreamHttpListener(callback, progressCallback);
            adapter.sendRequest(request, listener);
        } else {
            // Without an adapter nothing is sent and neither callback is invoked.
            MUSLog.e(TAG, "No HttpAdapter found,request failed.");
        }
    }

    /**
     * Receives the final response together with the flattened headers the listener captured.
     */
    public interface ResponseCallback {
        void onResponse(MUSResponse response, Map<String, String> headers);
    }

    /**
     * One instance per request; mResponse is a single object that is updated and re-sent, and
     * invokeAndKeepAlive lets the progress callback fire repeatedly.
     */
    public static class StreamHttpListener implements IMUSHttpAdapter.HttpRequestListener {
        private ResponseCallback mCallback;
        private JSONObject mResponse = new JSONObject();
        private WeexCallback mProgressCallback;
        private Map<String, String> mRespHeaders;

        private StreamHttpListener(ResponseCallback callback, WeexCallback progressCallback) {
            this.mCallback = callback;
            this.mProgressCallback = progressCallback;
        }

        /**
         * Upload progress is not reported to the page.
         */
        @Override
        public void onHttpUploadProgress(int progress) {

        }

        @Override
        public void onHttpStart() {
            if (mProgressCallback != null) {
                // readyState 1 with length 0 marks the start.
                mResponse.put("readyState", 1);
                mResponse.put("length", 0);
                mProgressCallback.invokeAndKeepAlive(mResponse);
            }
        }

        @Override
        public void onHeadersReceived(final int status, final Map<String, List<String>> headers) {
            // Status and headers are recorded even without a progress callback, because
            // onHttpFinish needs mRespHeaders.
            mResponse.put("readyState", 2);
            mResponse.put(STATUS, status);
            Map<String, String> retHeaders = new HashMap<>();
            if (headers != null) {
                for (Map.Entry<String, List<String>> entry : headers.entrySet()) {
                    // Empty value lists are dropped, a null key is stored as "_", and several
                    // values are joined by List.toString, so ["a","b"] becomes "[a, b]".
                    if (entry.getValue().size() == 0) {
                        continue;
                    }
                    if (entry.getValue().size() == 1) {
                        retHeaders.put(entry.getKey() != null ? entry.getKey() : "_", entry.getValue().get(0));
                    } else {
                        retHeaders.put(entry.getKey() != null ? entry.getKey() : "_", entry.getValue().toString());
                    }
                }
            }
            mResponse.put("headers", retHeaders);
            mRespHeaders = retHeaders;
            if (mProgressCallback != null) {
                mProgressCallback.invokeAndKeepAlive(mResponse);
            }
        }

        @Override
        public void onHttpResponseProgress(int progress) {
            // The progress number from the adapter is passed on as length.
            mResponse.put("length", progress);
            if (mProgressCallback != null) {
                mProgressCallback.invokeAndKeepAlive(mResponse);
            }
        }

        @Override
        public void onHttpFinish(MUSResponse response) {
            if (mCallback != null) {
                // The final callback receives the headers captured in onHeadersReceived, or null
                // if that event never came.
                mCallback.onResponse(response, mRespHeaders);
            }

            // The body is decoded with the platform default charset only for the debug log.
            if (MUSLog.isOpen()) {
                String msg;
                if (response != null && response.originalData != null) {
                    msg = new String(response.originalData);
                } else {
                    msg = "response data is NUll!";
                }
                MUSLog.d(TAG, msg);
            }
        }
    }
}
