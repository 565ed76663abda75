/*
 * Records the lifecycle of one network request. It writes each step to WeexLog and, when network
 * recording was on at construction, mirrors the same steps to a river-logger inspector tracker.
 * Callers start with willBeSent, which captures the trace id, url and instance id and creates the
 * inspector tracker. After that come responseReceived and dataReceived, then exactly one of
 * loadingFinished or loadingFailed. Byte and chunk counters build up across dataReceived calls and
 * appear in the final log line. The response-taking loadingFinished reports the response and body
 * itself unless responseReceived has already run.
 */
package com.taobao.android.weex_framework.devtool;

import androidx.annotation.Nullable;

import com.taobao.android.riverlogger.RVLBuilder;
import com.taobao.android.riverlogger.RVLLevel;
import com.taobao.android.riverlogger.inspector.NetworkRequest;
import com.taobao.android.riverlogger.inspector.NetworkResponse;
import com.taobao.android.weex.inspector.WeexInspector;
import com.taobao.android.weex_framework.common.MUSRequest;
import com.taobao.android.weex_framework.common.MUSResponse;
import com.taobao.android.weex_framework.module.builtin.stream.Status;
import com.taobao.android.weex_framework.util.WeexLog;

import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class NetworkTracker {
    /**
     * Stays -1 unless willBeSent sees a request context; it tags every log line and selects the
     * inspector session.
     */
    private int _instanceId = -1;
    private String _traceId;
    private String _url;
    private NetworkResourceType _resourceType = NetworkResourceType.Other;

    /**
     * Read once in the constructor, so turning recording on or off later does not affect an
     * existing tracker.
     */
    private final boolean _enabled;
    /**
     * Created lazily in willBeSent; while it is null every inspector call is skipped, so methods
     * called before willBeSent only log.
     */
    private com.taobao.android.riverlogger.inspector.NetworkTracker _tracker = null;
    private int _dataLength = 0;
    private int _chunkCount = 0;
    /**
     * Set by responseReceived so loadingFinished(MUSResponse) does not report the response and
     * body a second time.
     */
    private boolean _hasReportResponse = false;
    public String zcacheInfo;

    public NetworkTracker() {
        _enabled = WeexInspector.recordNetwork();
    }

    public void willBeSent(MUSRequest request) {
        if (request == null) {
            return;
        }
        _traceId = request.traceId;
        _url = request.url;
        if (request.requestContext != null) {
            _instanceId = request.requestContext.instanceId;
            _resourceType = request.requestContext.resourceType;
        }
        RVLBuilder builder = WeexLog.i(_instanceId, "Network", "request", _traceId)
                .append("url", request.url)
                .append("method", request.method)
                .append("header", request.params);
        if (request.body != null) {
            builder.append("bodySize", request.body.length());
        }
        builder.done();

        if (!_enabled) {
            return;
        }
        // A second willBeSent on the same object reuses this tracker, keeping the session and
        // trace id from the first call.
        if (_tracker == null) {
            _tracker = new com.taobao.android.riverlogger.inspector.NetworkTracker(WeexInspector.getSessionId(_instanceId), _traceId);
        }
        _tracker.type = _resourceType.value;
        NetworkRequest networkRequest = new NetworkRequest(_url);
        networkRequest.method = request.method;
        networkRequest.headers = request.params;
        if (request.body != null) {
            networkRequest.postData = request.body.getBytes();
        }
        _tracker.requestWillBeSent(networkRequest);
    }

    public void loadingFinished(@Nullable MUSResponse response) {
        if (response == null) {
            // A null response counts as a failure with code -1001, and the success path is
            // skipped.
            loadingFailed(-1001, "response is null");
        } else {
            if (!_hasReportResponse) {
                // The response counts as cache-served only when extendParams maps "requestType" to
                // exactly "cache".
                boolean fromCache = "cache".equals(response.extendParams.get("requestType"));
                if (fromCache) {
                    servedFromCache();
                }
                // Falls back to 200 when statusCode is not an integer string; for example "abc" or
                // null both leave 200.
                int statusCode = 200;
                try {
                    statusCode = Integer.parseInt(response.statusCode);
                } catch (NumberFormatException ignore) {
                }
                responseReceived(statusCode, fromCache, response.headers);
                dataReceived(response.originalData);
            }
            loadingFinished();
        }
    }

    public void servedFromCache() {
        if (!_enabled || _tracker == null) {
            return;
        }
        _tracker.requestServedFromCache();
    }

    public void responseReceived(int statusCode, boolean fromCache, @Nullable Map<String, List<String>> headers) {
        _hasReportResponse = true;
        // Codes 200 to 304 inclusive, plus 307, log at Info; 404 or 500 log at Warn.
        RVLLevel level = (statusCode >= 200 && statusCode <= 304) || statusCode == 307
                ? RVLLevel.Info : RVLLevel.Warn;
        WeexLog.log(level, _instanceId, "Network", "response", _traceId)
                .append("url", _url)
                .append("statusCode", statusCode)
                .append("header", headers)
                .append("zcacheInfo", zcacheInfo)
                .done();
        if (!_enabled || _tracker == null) {
            return;
        }
        NetworkResponse response = new NetworkResponse(_url);
        response.status = statusCode;
        response.fromDiskCache = fromCache;
        if (headers != null) {
            for (Map.Entry<String, List<String>> entry : headers.entrySet()) {
                // Only the first value of each header list is forwarded, so each list must hold at
                // least one entry.
                response.putHeader(entry.getKey(), entry.getValue().get(0));
            }
        }
        JSONObject otherInfo = new JSONObject();
        response.otherInfo = otherInfo;
        try {
            // If the JSON put fails, otherInfo is left empty rather than aborting the report.
            otherInfo.put("statusText", Status.getStatusText(String.valueOf(statusCode)));
        } catch (JSONException ignore) {
        }
        _tracker.responseReceived(response);
    }

    public void dataReceived(byte[] data) {
        if (data == null) {
            return;
        }
        // Counters advance even when recording is off, so the final log line still shows the
        // totals.
        _dataLength += data.length;
        _chunkCount++;

        if (!_enabled || _tracker == null) {
            return;
        }
        _tracker.dataReceived(data);
    }

    public void loadingFinished() {
        WeexLog.i(_instanceId, "Network", "finished", _traceId)
                .append("dataSize", _dataLength)
                .append("chunkCount", _chunkCount)
                .done();

        if (!_enabled || _tracker == null) {
            return;
        }
        // Passes the accumulated byte count, with 0 as the second argument.
        _tracker.loadingFinished(_dataLength, 0L);
    }

    public void loadingFailed(int code, String message) {
        WeexLog.e(_instanceId, "Network", "finished", _traceId)
                .error(code, message)
                .append("dataSize", _dataLength)
                .append("chunkCount", _chunkCount)
                .done();

        if (!_enabled || _tracker == null) {
            return;
        }
        // Only the message reaches the inspector; the numeric code goes to the log alone.
        _tracker.loadingFailed(message);
    }
}
