/*
 * Immutable pairing of a raw MtopResponse with its converted body. code, isSuccessful, headers and
 * toString all read from the raw response, so they need rawResponse to be non-null.
 */
package com.tmall.campus.apicenter;

import java.util.List;
import java.util.Map;

import mtopsdk.mtop.domain.MtopResponse;

/**
 * APICenter 对 MtopResponse 进一步封装
 *
 * @param <T> 响应 body 转换后的类型
 */
public final class APIResponse<T> {

    public final MtopResponse rawResponse;
    /**
     * May be null. MtopCall.execute returns a null body when the request could not be built.
     */
    public final T body;

    public APIResponse(MtopResponse rawResponse, T body) {
        this.rawResponse = rawResponse;
        this.body = body;
    }

    /**
     * 返回 mtop 接口的返回码
     */
    public String code() {
        return rawResponse.getRetCode();
    }

    /**
     * HTTP 请求是否成功且返回结果符合预期
     */
    public boolean isSuccessful() {
        return rawResponse.isApiSuccess();
    }

    /**
     * HTTP 报文对应的 HEADER
     */
    public Map<String, List<String>> headers() {
        return rawResponse.getHeaderFields();
    }

    /**
     * body 序列化后的对象
     */
    public T body() {
        return body;
    }

    public MtopResponse raw() {
        return rawResponse;
    }

    @Override
    public String toString() {
        return rawResponse.toString();
    }
}
