package com.tmall.campus.apicenter;

/**
 * 发起请求并解析返回结果
 *
 * @param <T> 响应 body 转换后的类型
 */
public interface APICall<T> {


    /**
     * 发送请求，不会阻塞
     */
    void enqueue(APICallback<T> callback);

    /**
     * 发送流式请求，不会阻塞
     */
    void enqueueStream(APIStreamCallback<T> callback);

    /**
     * 发送同步请求，禁止在主线程调用
     */
    APIResponse<T> execute() throws ResponseException;

    /**
     * 取消请求
     */
    void cancel();

    /**
     * 请求被取消
     */
    boolean isCanceled();

    /**
     * 克隆Call
     */
    APICall<T> clone();
}
