// Stand-in for the Weex 2 framework: the HTTP adapter a module sends its requests through.
package com.taobao.android.weex_framework.adapter;

import com.taobao.android.weex_framework.common.MUSRequest;
import com.taobao.android.weex_framework.common.MUSResponse;

import java.util.List;
import java.util.Map;

public interface IMUSHttpAdapter {
    void sendRequest(MUSRequest request, HttpRequestListener listener);

    interface HttpRequestListener {
        void onHttpStart();

        void onHttpUploadProgress(int progress);

        void onHeadersReceived(int status, Map<String, List<String>> headers);

        void onHttpResponseProgress(int progress);

        void onHttpFinish(MUSResponse response);
    }
}
