// Stand-in for the Weex 2 page renderer: the adapters the engine uses. The HTTP adapter answers no
// network here: file: URLs are read from disk (status 200, or 404 when absent); any other URL fails
// to connect (status "-1").
package com.taobao.android.weex;

import android.net.Uri;

import com.taobao.android.weex_framework.adapter.IMUSHttpAdapter;
import com.taobao.android.weex_framework.common.MUSResponse;

import java.io.File;
import java.nio.file.Files;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class WeexAdapterFactory {
    private static final IMUSHttpAdapter HTTP = (request, listener) -> {
        MUSResponse response = new MUSResponse();
        if (listener != null) {
            listener.onHttpStart();
        }
        Uri uri = request == null || request.url == null ? null : Uri.parse(request.url);
        if (uri != null && "file".equals(uri.getScheme()) && uri.getPath() != null) {
            File file = new File(uri.getPath());
            Map<String, List<String>> headers = new HashMap<>();
            try {
                response.originalData = Files.readAllBytes(file.toPath());
                response.statusCode = "200";
                headers.put("Content-Type", Collections.singletonList(
                        file.getName().endsWith(".json") ? "application/json; charset=utf-8" : "text/plain; charset=utf-8"));
            } catch (Exception e) {
                response.statusCode = "404";
            }
            if (listener != null) {
                listener.onHeadersReceived(Integer.parseInt(response.statusCode), headers);
                listener.onHttpResponseProgress(response.originalData == null ? 0 : response.originalData.length);
            }
        } else {
            response.statusCode = "-1";
        }
        if (listener != null) {
            listener.onHttpFinish(response);
        }
    };

    public static IMUSHttpAdapter getHttpAdapter() {
        return HTTP;
    }
}
