/*
 * Fallback transformer that serializes the FastJson object back to text and parses it as the
 * requested type.
 */
package com.tmall.campus.apicenter.converter;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.tmall.campus.apicenter.ResponseException;

import java.lang.reflect.Type;

public class StandardTransformer<T> implements Transformer<T, JSONObject> {
    public static final String RES_DATA_TRANSFORM_ERROR = "RES_DATA_TRANSFORM_ERROR";

    @Override
    public T transform(Type type, JSONObject data) throws ResponseException {
        try {
            return JSON.parseObject(data.toJSONString(), type);
        } catch (Exception e) {
            // Parse errors become code RES_DATA_TRANSFORM_ERROR with the error's text as message
            // and no response attached.
            throw new ResponseException(RES_DATA_TRANSFORM_ERROR, e.getMessage());
        }
    }
}
