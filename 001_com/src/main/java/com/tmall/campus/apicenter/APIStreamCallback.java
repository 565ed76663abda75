/*
 * Receives events from APICall.enqueueStream. Data chunks arrive as raw MtopStreamResponse
 * objects, since no converter is applied in stream mode. onFailure also reports a request that
 * could not be built.
 */
package com.tmall.campus.apicenter;

import com.taobao.tao.stream.MtopStreamErrorEvent;
import com.taobao.tao.stream.MtopStreamFinishEvent;
import com.taobao.tao.stream.MtopStreamResponse;

public interface APIStreamCallback<T> {

    /**
     * 收到数据
     */
    void onReceiveData(APICall<T> call, MtopStreamResponse response);

    /**
     * 请求失败回调
     */
    void onFailure(APICall<T> call, MtopStreamErrorEvent event);

    /**
     * 连接关闭
     */
    void onFinish(APICall<T> call, MtopStreamFinishEvent event);

}
