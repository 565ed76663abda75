/*
 * Receives the outcome of APICall.enqueue: a converted response, or any failure.
 */
package com.tmall.campus.apicenter;

public interface APICallback<T> {

    /**
     * 请求失败回调
     */
    void onFailure(APICall<T> call, Throwable t);

    /**
     * 请求成功回调
     */
    void onResponse(APICall<T> call, APIResponse<T> response);
}
